/*
 * Reports an error by making a RestClient for the ErrorReport path of the host address and posting
 * the text with the app's versionCode; the outcome goes to the given callback.
 */
package com.gartarel.common.service;

import android.content.Context;

import com.gartarel.common.baseclasses.CancelableCallback;
import com.gartarel.common.config.PrefManager;
import com.gartarel.common.utility.LibraryUtils;
import com.gartarel.common.utility.RestClient;

/**
 * Posts an error's text, with the app's version, to the school server.
 */
public class ErrorReporting {

    public final Context context;

    public ErrorReporting(Context context) {
        this.context = context;
    }

    public void SendError(String text, CancelableCallback callback) {
        // GetDefHostUrl needs a PrefManager to have been made first; the version is 0 when the
        // package cannot be read.
        new RestClient(PrefManager.GetDefHostUrl() + "Mobile/ErrorReport").getService()
                .SendError(text, LibraryUtils.appVersionNumber(context), callback);
    }
}
