/*
 * Small file helpers for uploads: copying a stream into a file and wrapping a File as a MediaFile.
 * FILE_PROJECTION names the display-name and size columns to ask for.
 */
package com.gartarel.common.utility;

import android.provider.OpenableColumns;

import com.gartarel.common.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static final String[] FILE_PROJECTION = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * Copies the stream into the file and closes both.
     */
    public static void copyFile(InputStream in, File file) throws IOException {
        // FileOutputStream replaces any existing content; try-with-resources closes both streams
        // even when a read or write throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream, and just the count it reports is
            // written.
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static MediaFile FileToMediaFile(File file, boolean isTemp) {
        return new MediaFile(file.getPath(), isTemp);
    }
}
