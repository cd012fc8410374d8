package com.gartarel.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gartarel.app.helper.FileUploadHelper;

/**
 * Positive button of the permission dialog. kind 1 opens this app's details page in the system
 * settings, where the blocked permission can be allowed.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileUploadHelper helper;

    public DialogActionListener(int kind, FileUploadHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 1: {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", helper.activity.getPackageName(), null));
                helper.activity.startActivity(intent);
                break;
            }
        }
    }
}
