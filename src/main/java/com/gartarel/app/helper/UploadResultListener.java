/*
 * Takes the text from NameDescriptionDialog and starts the upload chain: the description goes to
 * the first item only when the dialog was for a single file, every item gets the message, and the
 * items become the helper's pending queue before processNextItem takes the first.
 */
package com.gartarel.app.helper;

import com.gartarel.common.model.UploadFileItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class UploadResultListener implements FileUploadHelper.NameDescriptionDialog.OnResultListener {
    public final boolean singlebox;
    public final List<UploadFileItem> items;
    public final FileUploadHelper helper;

    public UploadResultListener(FileUploadHelper helper, boolean singlebox, ArrayList<UploadFileItem> items) {
        this.helper = helper;
        this.singlebox = singlebox;
        this.items = items;
    }

    @Override
    public final void onResult(String fileDescription, String messageText) {
        if (singlebox) {
            items.get(0).setFileDescription(fileDescription);
        }
        for (UploadFileItem item : items) {
            item.setMessageText(messageText);
        }
        // A new queue replaces any earlier one, so items still pending from an earlier selection
        // are dropped.
        helper.pendingItems = new LinkedList<>(items);
        helper.processNextItem();
    }
}
