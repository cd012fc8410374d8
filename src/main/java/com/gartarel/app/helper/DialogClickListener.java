/*
 * Handles the buttons of NameDescriptionDialog: kind 0 only closes the dialog, and any other kind
 * reads both text fields, trims them, passes them to the dialog's listener when one is set, then
 * closes it.
 */
package com.gartarel.app.helper;

import android.view.View;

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
                String fileDescription = dialog.etFileDescription.getText().toString().trim();
                String messageText = dialog.etMessagetext.getText().toString().trim();
                // The listener is null when the fragment manager re-created the dialog through its
                // no-argument constructor, so the typed text is then dropped.
                if (dialog.listener != null) {
                    dialog.listener.onResult(
                            fileDescription,
                            messageText);
                }

                dialog.dismiss();
                break;
            }
        }
    }


}
