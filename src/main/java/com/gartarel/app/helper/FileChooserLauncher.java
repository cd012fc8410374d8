/*
 * A Runnable, so starting the chooser can be handed to code that takes one; when run it starts the
 * chooser from the helper's activity.
 */
package com.gartarel.app.helper;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens one chooser for picking files (several allowed) or taking a photo; the answer comes back
 * to FileUploadHelper.onActivityResult as request 3422.
 */
public final class FileChooserLauncher implements Runnable {
    public final FileUploadHelper helper;
    public final String fileName;
    public final String token;
    public final String messageText;

    public FileChooserLauncher(FileUploadHelper helper, String fileName, String token, String messageText) {
        this.helper = helper;
        this.fileName = fileName;
        this.token = token;
        this.messageText = messageText;
    }

    @Override
    public final void run() {
        // Any MIME type is accepted; CATEGORY_OPENABLE limits the offer to content that can be
        // opened as a stream.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent chooser = Intent.createChooser(pick, "انتخاب فایل");
        // The camera capture intent is listed in the chooser next to the file pickers, so one
        // dialog offers both.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        // 3422 must match the request code that the result handler checks.
        helper.activity.startActivityForResult(chooser, 3422);
    }
}
