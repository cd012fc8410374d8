/*
 * Plain stand-in for the video compressor library that this app used (not served by any registry
 * here). No transcoder is rebuilt: compressVideoLow copies the video unchanged to the destination
 * in a background task and reports start, full progress and success to the listener, or failure
 * when the copy fails. A cancelled task reports neither.
 */
package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static AsyncTask<String, Float, Boolean> compressVideoLow(String srcPath, String destPath,
                                                                     CompressListener listener) {
        return new CopyTask(listener).execute(srcPath, destPath);
    }

    private static class CopyTask extends AsyncTask<String, Float, Boolean> {
        private final CompressListener listener;

        CopyTask(CompressListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            try {
                Files.copy(Paths.get(paths[0]), Paths.get(paths[1]), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return false;
            }
            publishProgress(100f);
            return true;
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            listener.onProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean copied) {
            if (copied) listener.onSuccess();
            else listener.onFail();
        }
    }
}
