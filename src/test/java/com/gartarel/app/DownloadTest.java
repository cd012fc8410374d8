/*
 * Robolectric tests that call the bridge's download methods for a started MainActivity and check
 * the request that reached the shadow DownloadManager. They check the address, the target file
 * under Download, the title, description, authorization header and MIME type. The first test also
 * checks the toast. The second also checks that a completion receiver is registered while the
 * download runs and is gone once its id is broadcast as successful.
 */
package com.gartarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's download calls, through its Device bridge, down to the system DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The query has no filter and the first row is read, so this relies on the test's download
     * being the first one queued; it checks the address and file name and returns the id for
     * getRequest.
     */
    static long lastDownload(DownloadManager manager, String url, String file) {
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            assertEquals(url, cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                    .endsWith("/Download/" + file));
            return cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
    }

    @Test
    public void downloadsIntoDownloadsWithTitleAndDescription() {
        MainActivity activity = MainActivityTest.start("", null);
        UploadTest.bridge(activity).DownLoadFileFromApi("http://localhost:8080/files/report.pdf", "کارنامه", "نیم‌سال اول", "tok");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager)
                .getRequest(lastDownload(manager, "http://localhost:8080/files/report.pdf", "report.pdf")));
        assertEquals("کارنامه", request.getTitle());
        assertEquals("نیم‌سال اول", request.getDescription());
        // The token "tok" must reach the request as the first header, Authorization with the value
        // "Bearer tok".
        assertEquals(Pair.create("Authorization", "Bearer tok"), request.getRequestHeaders().get(0));
        assertEquals("درحال دریافت فایل ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsByNameWithItsTypeUntilReportedComplete() {
        MainActivity activity = MainActivityTest.start("", null);
        UploadTest.bridge(activity).DownLoadFileFromApi2("http://localhost:8080/files/n1", "notes.txt");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = lastDownload(manager, "http://localhost:8080/files/n1", "notes.txt");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // Only the name notes.txt is given, and it must yield text/plain.
        assertEquals("text/plain", request.getMimeType());

        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Exactly one receiver must be waiting for the completion broadcast while the download is
        // pending.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(complete).size());
        // The request is marked successful before the broadcast that carries its id is sent.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast is queued on the main looper, so it is drained before the receiver count
        // is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        // Zero receivers means the completion receiver unregistered itself after handling its
        // download.
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(complete).size());
    }
}
