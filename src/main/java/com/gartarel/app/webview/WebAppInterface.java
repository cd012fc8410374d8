/*
 * Exposes the methods a page's JavaScript can call. The upload call first stores the page's upload
 * settings in the statics and then passes the file details to FileUploadHelper. Each download call
 * makes a new FileDownloadHelper for the activity. Because the settings are static, every instance
 * shares them, and the last call's values hold until the next call.
 */
package com.gartarel.app.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.gartarel.app.fragment.AbstractFragmentNew;
import com.gartarel.app.helper.FileDownloadHelper;
import com.gartarel.app.helper.FileUploadHelper;

/**
 * The bridge that pages reach as the global object Device. The upload settings are kept in
 * statics, which FileUploadHelper.processNextItem reads for each queued file.
 */
public class WebAppInterface {

    /**
     * Set on each upload call and read later, not per instance; a second call overwrites the
     * values the first one left.
     */
    public static String UPLOAD_ID;
    public static Long UPLOAD_MAX_SIZE;
    public static String TOKEN_BEARER_ID;
    /** The upload path; null selects the message upload. */
    public static String TEMP_SERVER;

    public final AppCompatActivity activity;
    public final AbstractFragmentNew fragment;
    public final FileUploadHelper fileUploadHelper;

    public WebAppInterface(AppCompatActivity activity, AbstractFragmentNew fragment, FileUploadHelper fileUploadHelper) {
        this.activity = activity;
        this.fragment = fragment;
        this.fileUploadHelper = fileUploadHelper;
    }

    @JavascriptInterface
    public void UploadFileFromFileManager(String uploadId, long uploadMaxSize, String tokenBearer, String tempServer,
                                          String fileName, String token, String messageText) {
        // The statics are written before the helper is called, because the upload path reads them.
        UPLOAD_ID = uploadId;
        UPLOAD_MAX_SIZE = uploadMaxSize;
        TOKEN_BEARER_ID = tokenBearer;
        // TextUtils.isEmpty is true for null and for "", so both store null and select the message
        // upload.
        TEMP_SERVER = TextUtils.isEmpty(tempServer) ? null : tempServer;
        fileUploadHelper.UploadFileFromFileManager(fileName, token, messageText);
    }

    @JavascriptInterface
    public void DownLoadFileFromApi(String url, String title, String message, String token) {
        new FileDownloadHelper(activity).DownLoadFileFromApi(url, title, message, token);
    }

    @JavascriptInterface
    public void DownLoadFileFromApi2(String url, String nameOfFile) {
        new FileDownloadHelper(activity).DownLoadFileFromApi2(url, nameOfFile);
    }
}
