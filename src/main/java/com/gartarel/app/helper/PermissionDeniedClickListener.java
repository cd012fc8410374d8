/*
 * Handles the negative button of the dialog from FileUploadHelper.SetPermission, only showing a
 * long toast that names the blocked permission, with the helper's activity as context.
 */
package com.gartarel.app.helper;

import android.content.DialogInterface;
import android.widget.Toast;

public final class PermissionDeniedClickListener implements DialogInterface.OnClickListener {
    public final String permission;
    public final FileUploadHelper helper;

    public PermissionDeniedClickListener(FileUploadHelper helper, String permission) {
        this.helper = helper;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Toast.makeText(helper.activity, "دسترسی برنامه به " + permission + " مسدود می باشد ",
                Toast.LENGTH_LONG).show();
    }
}
