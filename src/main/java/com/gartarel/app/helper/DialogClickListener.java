package com.gartarel.app.helper;

import android.view.View;

/**
 * kind 0 only closes the dialog, so nothing is uploaded. Any other value reads both fields
 * trimmed, reports them, then closes.
 */
public final class DialogClickListener implements View.OnClickListener {

    public final FileUploadHelper.NameDescriptionDialog dialog;
    public final int kind;

    public DialogClickListener(FileUploadHelper.NameDescriptionDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                break;
            }
            default: {
                FileUploadHelper.NameDescriptionDialog thisDialog1 = this.dialog;
                String fileDescription = thisDialog1.etFileDescription.getText().toString().trim();
                String messageText = thisDialog1.etMessagetext.getText().toString().trim();
                // The listener runs before dismiss, so the upload queue starts while the dialog is
                // still showing.
                if (thisDialog1.listener != null) {
                    thisDialog1.listener.onResult(
                            fileDescription,
                            messageText);
                }

                thisDialog1.dismiss();
                break;
            }
        }
    }


}
