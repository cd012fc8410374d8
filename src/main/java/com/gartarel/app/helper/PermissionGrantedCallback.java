package com.gartarel.app.helper;

/**
 * PermUtil's callback once every asked permission is granted: runs the action that
 * FileUploadHelper stored for it.
 */
public final class PermissionGrantedCallback implements Runnable {
    public final int kind;
    public final FileUploadHelper helper;

    public PermissionGrantedCallback(int kind, FileUploadHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        FileUploadHelper.onPermissionGranted.run();
    }
}
