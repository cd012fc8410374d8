package androidx.constraintlayout.core.state;

import com.gartarel.app.helper.FileUploadHelper;

/**
 * PermUtil's callback once every asked permission is granted: runs the action that
 * FileUploadHelper stored for it.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final FileUploadHelper helper;

    public a_2(int kind, FileUploadHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        FileUploadHelper.onPermissionGranted.run();
    }
}
