/*
 * Plain stand-in for the video compressor library that this app used (not served by any registry
 * here). No transcoder is rebuilt: compressVideoLow copies the video unchanged to the destination
 * and reports start, full progress and success to the listener, or failure when the copy fails.
 */
package com.vincent.videocompressor;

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

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        listener.onStart();
        try {
            Files.copy(Paths.get(srcPath), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            listener.onFail();
            return;
        }
        listener.onProgress(100);
        listener.onSuccess();
    }
}
