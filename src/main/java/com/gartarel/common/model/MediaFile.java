package com.gartarel.common.model;

import android.webkit.MimeTypeMap;

/**
 * A file to upload, with the MIME type that its name's extension gives.
 */
public class MediaFile {
    public final String path;
    public final boolean isTemp;

    public MediaFile(String path, boolean isTemp) {
        this.path = path;
        this.isTemp = isTemp;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
