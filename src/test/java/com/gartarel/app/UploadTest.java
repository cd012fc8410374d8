/*
 * Runs uploads end to end: each test starts MainActivity through MainActivityTest.start, calls the
 * page's Device JavaScript bridge as the page would, answers the file chooser with a crafted
 * result intent, types a message into the name and description dialog, then waits for the local
 * HTTP server to append a JSON line to uploads.jsonl or errors.jsonl under server-data. The server
 * and its logs are shared by all tests, so each test counts the records already present and reads
 * only those added after. waitFor pumps the main looper while it sleeps, because uploads finish on
 * background threads and post their results back to it.
 */
package com.gartarel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.gartarel.common.model.SendTmpFileModel;
import com.gartarel.common.utility.UploadFileSync;
import com.gartarel.common.utility.UploadSync;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Uploads from a page of the started app to the stand-in school server, which this test starts
 * on port 8080 (or uses, when one is already running there from the project's root).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * The server writes its logs and received files here; like the script path, it is relative to
     * the working directory.
     */
    static final File DATA = new File("server-data");
    /**
     * Stays null when a server was already listening, so stopServer leaves that one running.
     */
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A server already accepting connections on 8080 is reused instead of starting a second
        // process.
        if (listening()) return;
        server = new ProcessBuilder("python3", "stubs/school_server.py", "--port", "8080", "--data", DATA.getPath())
                .inheritIO().start();
        // Polls up to 100 times at 50 ms, about five seconds; if the server never answers, the
        // later record waits fail instead.
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(50);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    /**
     * A successful TCP connect is the only readiness check; the socket is closed at once by
     * try-with-resources.
     */
    static boolean listening() {
        try (Socket socket = new Socket("localhost", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Up to 400 rounds of a looper drain plus 25 ms, roughly ten seconds, then one last check so
     * that a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each log line is one JSON object; a log not yet created counts as empty rather than as an
     * error.
     */
    static List<JSONObject> records(String log) throws Exception {
        File file = new File(DATA, log);
        List<JSONObject> records = new ArrayList<>();
        if (!file.exists()) return records;
        for (String line : Files.readAllLines(file.toPath())) records.add(new JSONObject(line));
        return records;
    }

    /** The records a log has gained since it held {@code before} of them. */
    static List<JSONObject> waitForRecords(String log, int before, int count) throws Exception {
        // A failed read, such as a line that does not parse yet, counts as not ready and polling
        // goes on.
        waitFor(() -> {
            try {
                return records(log).size() >= before + count;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> all = records(log);
        // For example, with before 5, count 2 and seven lines, this returns the records at indices
        // 5 and 6; any more that arrived are included too.
        return all.subList(before, all.size());
    }

    /**
     * Writes size zero bytes to the app's cache directory, replacing an earlier file of that name,
     * so the byte counts the server logs are exact.
     */
    static File file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Starts the app, calls the page's upload bridge and answers the chooser with {@code result}. */
    static MainActivity pick(String tempServer, long maxSize, Intent result) {
        // The camera permission is granted first, so the bridge goes on to the chooser without
        // asking for it; deniedCameraPermissionOpensTheSettingsPage covers the other case.
        MainActivity activity = MainActivityTest.start("1403", null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The id 77 comes back as each uploaded record's uniqueid field; refusedAndFailedUploads
        // passes as tempServer a path the server does not serve.
        bridge(activity).UploadFileFromFileManager("77", maxSize, "bearer", tempServer, "file", "tok", "");
        // The bridge is expected to start a chooser for a result, and this same intent must be
        // given back to receiveResult so Robolectric routes the result to it.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // result may carry several files in ClipData, one Uri as its data, a camera bitmap extra,
        // or nothing at all.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WebAppInterface bridge(MainActivity activity) {
        // The WebView holds the bridge under the name Device, the same object the page's script
        // calls.
        return (WebAppInterface) shadowOf(activity.currentFragment.webView).getJavascriptInterface("Device");
    }

    static void send(MainActivity activity, String message) {
        // The dialog is looked up by tag on each call rather than kept, so it is still found after
        // the activity is recreated.
        FileUploadHelper.NameDescriptionDialog dialog = (FileUploadHelper.NameDescriptionDialog)
                activity.getSupportFragmentManager().findFragmentByTag("name_description_dialog");
        dialog.etMessagetext.setText(message);
        dialog.btnSend.performClick();
    }

    static String reload() {
        return MainActivityTest.script("ReloadConversation('AndroidVersion')");
    }

    @Test
    public void uploadsPickedFilesWithTheirMessage() throws Exception {
        // Only records added after this count belong to this test.
        int before = records("uploads.jsonl").size();
        // Both files in the ClipData should upload in the order added, each with the same message
        // and unique id.
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(file("report.pdf", 3000)));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("notes.txt", 20))));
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
        // The server stores the body under the generated name in the record's file field; its
        // length shows that all 3000 bytes arrived.
        assertEquals(3000, new File(DATA, "files/" + uploads.get(0).getString("file")).length());
        // After the uploads, the page is told to reload its conversation.
        waitFor(() -> reload().equals(MainActivityTest.lastUrl(activity)));
        ProgressDialog first = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
        // Progress counts whole KB, so 3000 bytes shows as 3000 / 1024, which truncates to 2.
        assertEquals(3000 / 1024, first.getProgress());

        // ShowUploadDialog must bring up a progress dialog that is showing once the looper drains.
        activity.currentFragment.ShowUploadDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraShotAndLargeVideoUploadAsCopies() throws Exception {
        int before = records("uploads.jsonl").size();
        // A bitmap in the data extra is handled as a camera shot: it is saved as a
        // TmpSendFileToApp jpg in java.io.tmpdir, uploaded, then deleted, which the wait below
        // checks.
        Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        MainActivity activity = pick("", 10_000_000L, camera);
        send(activity, "photo");
        JSONObject photo = waitForRecords("uploads.jsonl", before, 1).get(0);
        assertTrue(photo.getString("name"), photo.getString("name").matches("TmpSendFileToApp.*\\.jpg"));
        File copy = new File(System.getProperty("java.io.tmpdir"), photo.getString("name"));
        waitFor(() -> !copy.exists());

        // 200 KB over the 15 frames assumed without metadata is more than 10 KB a frame
        Intent video = new Intent().setData(Uri.fromFile(file("clip.mp4", 200 * 1024)));
        activity = pick(null, 10_000_000L, video);
        send(activity, "video");
        // before + 1 skips the photo's record.
        JSONObject compressed = waitForRecords("uploads.jsonl", before + 1, 1).get(0);
        // The video goes up as a CVID_ copy; VideoCompress.compressVideoLow here copies the bytes
        // unchanged, so the stored size is still 200 KB.
        assertTrue(compressed.getString("name").matches("CVID_.*\\.mp4"));
        assertEquals(200 * 1024, new File(DATA, "files/" + compressed.getString("file")).length());

        List<Runnable> compressions = new ArrayList<>();
        // The compression task's Runnable is held rather than run, so the cancel below comes
        // before any copying.
        ShadowPausedAsyncTask.overrideExecutor(compressions::add);
        activity = pick(null, 10_000_000L, video);
        send(activity, "cancelled");
        // button1 is the dialog's positive button, which is expected to cancel the compression.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The held copy runs only now, after the cancel; a cancelled task reports to no listener,
        // and currentTask must end up null.
        compressions.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.currentFragment.fileUploadHelper.currentTask);
    }

    @Test
    public void messageDialogOutlivesARotation() throws Exception {
        // The file is chosen on the first activity; recreate destroys it and builds a new one, and
        // the dialog restored by the fragment manager must still send and then go away.
        pick(null, 10_000_000L, new Intent().setData(Uri.fromFile(file("kept.txt", 10))));
        MainActivityTest.controller.recreate();
        send(MainActivityTest.controller.get(), "after rotation");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MainActivityTest.controller.get().getSupportFragmentManager().findFragmentByTag("name_description_dialog"));
    }

    @Test
    public void refusedAndFailedUploads() throws Exception {
        // A 50-byte file against a maximum of 50 is refused with an alert, so a file of exactly
        // the maximum does not pass.
        MainActivity activity = pick(null, 50L, new Intent().setData(Uri.fromFile(file("big.txt", 50))));
        send(activity, "too big");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("حجم فایل انتخاب شده بیشتر از حد مجاز می باشد",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty result, with no data, clip or extra, ends in a toast.
        pick(null, 50L, new Intent());
        assertEquals("هیچ فایلی انتخاب یا گرفته نشد", ShadowToast.getTextOfLatestToast());

        int errors = records("errors.jsonl").size();
        // The server answers 404 on this path, and the app logs the failure with code 413 in
        // errors.jsonl.
        activity = pick("MobileVersion/Message/Missing", 10_000_000L,
                new Intent().setData(Uri.fromFile(file("lost.txt", 10))));
        send(activity, "lost");
        JSONObject error = waitForRecords("errors.jsonl", errors, 1).get(0);
        assertTrue(error.getString("text").startsWith("413:can not upload file to server -> message is : 404"));
        // The failure toast uses a custom view whose second child holds the text, so the wait
        // lasts until that view exists.
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        TextView text = (TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
        assertEquals("خطا در بارگذاری فایل", text.getText().toString());
    }

    @Test
    public void deniedCameraPermissionOpensTheSettingsPage() {
        MainActivity activity = MainActivityTest.start("", null);
        bridge(activity).UploadFileFromFileManager("1", 100L, "", "", "file", "tok", "");
        // Without the camera permission, the bridge asks for it under request code 9923.
        assertEquals(9923, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clears earlier started activities, so the next one read is the one the dialog starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(9923, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("برنامه به دوربین دسترسی ندارد", shadowOf(dialog).getMessage().toString());
        // The positive button opens this app's details page in system settings, addressed by its
        // package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.gartarel.app", settings.getDataString());
    }

    @Test
    public void olderUploadsAndPageCalls() throws Exception {
        MainActivity activity = MainActivityTest.start("", null);
        int before = records("uploads.jsonl").size();
        ApiTokenModel model = new ApiTokenModel();
        model.filePath = file("old.txt", 3000).getPath();
        model.messageText = "older";
        model.mimeType = "text/plain";
        // UploadSync posts to Mobile/Messaging with the message text, then the page reloads its
        // conversation.
        new UploadSync(null, activity, "old.txt", "text/plain").execute(new ApiTokenModel[]{model});
        JSONObject upload = waitForRecords("uploads.jsonl", before, 1).get(0);
        assertEquals("Mobile/Messaging", upload.getString("path"));
        assertEquals("older", upload.getJSONObject("fields").getString("messageText"));
        waitFor(() -> reload().equals(MainActivityTest.lastUrl(activity)));
        UploadSync withoutFile = new UploadSync(null, activity, "none", "text/plain");
        // get waits up to ten seconds for the result; a model with no file path gives false.
        withoutFile.execute(new ApiTokenModel[]{new ApiTokenModel()});
        assertEquals(false, withoutFile.get(10, TimeUnit.SECONDS));

        AbstractFragmentNew page = activity.currentFragment;
        SendTmpFileModel photo = new SendTmpFileModel();
        photo.filePath = file("photo.jpg", 0).getPath();
        Files.write(new File(photo.filePath).toPath(), "\u0089PNG photo bytes".getBytes("UTF-8"));
        // UploadFileSync gets the page, the target path, the page function ShowFile and its
        // argument; on success it calls ShowFile with that argument and hides its progress dialog.
        UploadFileSync sync = new UploadFileSync(activity, page, "photo.jpg", "image/jpeg",
                "MobileVersion/Message/UploadTempFile", "ShowFile", "/files/photo.jpg");
        sync.execute(new SendTmpFileModel[]{photo});
        JSONObject stored = waitForRecords("uploads.jsonl", before + 1, 1).get(0);
        // The stored copy must match the written bytes exactly, so the file is sent as it is.
        assertArrayEquals(Files.readAllBytes(new File(photo.filePath).toPath()),
                Files.readAllBytes(new File(DATA, "files/" + stored.getString("file")).toPath()));
        waitFor(() -> !sync.progressDialog.isShowing());
        assertEquals(MainActivityTest.script("ShowFile('/files/photo.jpg')"), MainActivityTest.lastUrl(activity));

        int errors = records("errors.jsonl").size();
        UploadFileSync refused = new UploadFileSync(activity, page, "photo.jpg", "image/jpeg",
                "MobileVersion/Message/Missing", "ShowFile", "/files/photo.jpg");
        refused.execute(new SendTmpFileModel[]{photo});
        // A 404 is logged the same way as in the bridge upload, and the progress dialog must be
        // closed.
        JSONObject error = waitForRecords("errors.jsonl", errors, 1).get(0);
        assertTrue(error.getString("text").startsWith("413:can not upload file to server -> message is : 404"));
        assertFalse(refused.progressDialog.isShowing());

        // onCallFunction with UploadTempFile forwards the name, path and number to
        // PreviewUploadedTempFileFromDevice, quoting both strings but not the number.
        activity.onCallFunction("UploadTempFile", "a.jpg", "/files/a.jpg", "42");
        assertEquals(MainActivityTest.script("PreviewUploadedTempFileFromDevice('a.jpg','/files/a.jpg',42)"),
                MainActivityTest.lastUrl(activity));
    }
}
