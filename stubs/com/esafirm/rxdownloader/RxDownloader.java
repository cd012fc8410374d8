/*
 * Stand-in for the RxJava download library that this app used (not served by any registry here),
 * written from this app's call only: it hands the download to the system DownloadManager and
 * emits the saved file's path when the system reports that download complete.
 */
package com.esafirm.rxdownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import io.reactivex.Observable;

public class RxDownloader {

    private final Context context;
    private final DownloadManager downloadManager;

    public RxDownloader(Context context) {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Enqueues the download on subscription, into destinationDir of the public storage as name.
     * Emits the saved file's path and completes once it has succeeded, or fails once the system
     * reports it ended otherwise.
     */
    public Observable<String> download(String url, String name, String destinationDir, String mimeType,
                                       boolean showCompletedNotification) {
        return Observable.create(emitter -> {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            request.setMimeType(mimeType);
            request.setDestinationInExternalPublicDir(destinationDir, name);
            request.setNotificationVisibility(showCompletedNotification
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_VISIBLE);
            long id = downloadManager.enqueue(request);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                    try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
                        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                                == DownloadManager.STATUS_SUCCESSFUL) {
                            String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                            emitter.onNext(Uri.parse(localUri).getPath());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IllegalStateException("download failed: " + url));
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        });
    }
}
