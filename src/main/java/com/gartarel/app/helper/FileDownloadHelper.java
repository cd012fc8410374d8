/*
 * Starts file downloads into the public Downloads directory in two ways. One queues a request with
 * the system DownloadManager that carries a bearer token header and lets the system notification
 * report completion. The other uses RxDownloader and shows an error toast only on failure. Both
 * show a progress toast first, and neither hands the finished file back to the caller.
 */
package com.gartarel.app.helper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.rxdownloader.RxDownloader;
import com.gartarel.common.utility.ToastUtil;

public class FileDownloadHelper {

    public final AppCompatActivity activity;
    public final DownloadManager downloadManager;

    public FileDownloadHelper(AppCompatActivity activity) {
        this.activity = activity;
        // The DownloadManager is looked up once, so every download from this helper goes through
        // the same system service.
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void DownLoadFileFromApi(String url, String title, String message, String token) {

        Toast.makeText(activity, "درحال دریافت فایل ...", Toast.LENGTH_LONG).show();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(message);
        request.addRequestHeader("Authorization", "Bearer " + token);
        // The saved name is everything after the last slash, query included, e.g.
        // "files/a/report.pdf?v=2" gives "report.pdf?v=2"; a URL ending in "/" gives an empty
        // name.
        String nameOfFile = url.substring(url.lastIndexOf("/") + 1);
        request.setTitle(title);
        request.allowScanningByMediaScanner();
        // Keeps the notification visible after the download ends, so the user can open the file
        // from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameOfFile);
        downloadManager.enqueue(request);
    }

    @SuppressLint("CheckResult")
    public void DownLoadFileFromApi2(String url, String nameOfFile) {
        // The extension comes from the file name, not the URL; an unknown extension makes
        // getMimeTypeFromExtension return null, and that null is passed on to RxDownloader as the
        // MIME type.
        String fileExt = MimeTypeMap.getFileExtensionFromUrl(nameOfFile);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
        Toast.makeText(activity, "درحال دریافت فایل ...", Toast.LENGTH_LONG).show();
        RxDownloader rxDownloader = new RxDownloader(activity);
        rxDownloader.download(url, nameOfFile, Environment.DIRECTORY_DOWNLOADS, mimetype, true)
                .subscribe(
                        path -> {
                            // the downloaded path is not used
                        },
                        error -> {
                            ToastUtil.showErrorToast(activity, "خطا در دریافت فایل");
                        }
                );
    }
}
