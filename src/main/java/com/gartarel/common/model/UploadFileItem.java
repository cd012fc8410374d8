package com.gartarel.common.model;

import android.net.Uri;

/**
 * One picked file or camera shot waiting in the upload queue, with the dialog's text.
 */
public class UploadFileItem {
    public final Uri uri;
    public final boolean fromCamera;
    private String messageText;
    private String fileDescription;

    public UploadFileItem(Uri uri, boolean fromCamera) {
        this.uri = uri;
        this.fromCamera = fromCamera;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }
}
