package com.gartarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.gartarel.app.fragment.AbstractFragmentNew;
import com.gartarel.app.helper.FileUploadHelper;
import com.gartarel.app.webview.WebAppInterface;
import com.gartarel.common.model.ApiTokenModel;
import com.gartarel.common.utility.UploadFileSync;
import com.gartarel.common.utility.UploadSync;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.client.Response;

/**
 * Uploads from a page of the started app to the stand-in school server, which this test starts
 * on port 8080 (or uses, when one is already running there from the project's root).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    static final File DATA = new File("server-data");
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (listening()) return;
        server = new ProcessBuilder("python3", "stubs/school_server.py", "--port", "8080", "--data", DATA.getPath())
                .inheritIO().start();
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(50);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    static boolean listening() {
        try (Socket socket = new Socket("localhost", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<JSONObject> records(String log) throws Exception {
        File file = new File(DATA, log);
        List<JSONObject> records = new ArrayList<>();
        if (!file.exists()) return records;
        for (String line : Files.readAllLines(file.toPath())) records.add(new JSONObject(line));
        return records;
    }

    /** The records a log has gained since it held {@code before} of them. */
    static List<JSONObject> waitForRecords(String log, int before, int count) throws Exception {
        waitFor(() -> {
            try {
                return records(log).size() >= before + count;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> all = records(log);
        return all.subList(before, all.size());
    }

    static File file(Activity activity, String name, int size) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Starts the app, calls the page's upload bridge and answers the chooser with {@code result}. */
    static MainActivity pick(String tempServer, long maxSize, Intent result) {
        MainActivity activity = MainActivityTest.start("1403", null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge(activity).UploadFileFromFileManager("77", maxSize, "bearer", tempServer, "file", "tok", "");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WebAppInterface bridge(MainActivity activity) {
        return (WebAppInterface) shadowOf(activity.currentFragment.webView).getJavascriptInterface("Device");
    }

    static void send(MainActivity activity, String message) {
        FileUploadHelper.NameDescriptionDialog dialog = (FileUploadHelper.NameDescriptionDialog)
                activity.getSupportFragmentManager().findFragmentByTag("name_description_dialog");
        dialog.etMessagetext.setText(message);
        dialog.btnSend.performClick();
    }

    static String reload() {
        return MainActivityTest.script("ReloadConversation()('AndroidVersion')");
    }

    @Test
    public void uploadsPickedFilesWithTheirMessage() throws Exception {
        int before = records("uploads.jsonl").size();
        Activity context = MainActivityTest.start("", null);
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(file(context, "report.pdf", 3000)));
        clip.addItem(new ClipData.Item(Uri.fromFile(file(context, "notes.txt", 20))));
        Intent result = new Intent();
        result.setClipData(clip);
        MainActivity activity = pick(null, 10_000_000L, result);
        send(activity, "سلام");

        List<JSONObject> uploads = waitForRecords("uploads.jsonl", before, 2);
        assertEquals("report.pdf", uploads.get(0).getString("name"));
        assertEquals("notes.txt", uploads.get(1).getString("name"));
        for (JSONObject upload : uploads) {
            assertEquals("MobileVersion/Message/SendMessageUploadFile", upload.getString("path"));
            assertEquals("سلام", upload.getJSONObject("fields").getString("messageText"));
            assertEquals("77", upload.getJSONObject("fields").getString("uniqueid"));
        }
        assertEquals(3000, new File(DATA, "files/" + uploads.get(0).getString("file")).length());
        MainActivity shown = activity;
        waitFor(() -> reload().equals(MainActivityTest.lastUrl(shown)));

        activity.currentFragment.ShowUploadDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
