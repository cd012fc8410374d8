/*
 * Hosts one web page in a WebView and bridges it to native code. Subclass constructors set
 * Controller, Action, CustomUrl, ExtraParam or ActiveSwipeRefresh, which onCreateView reads the
 * first time it builds the view. onCreateView then configures the WebView, attaches a
 * CustomWebView client and a "Device" JavaScript interface, builds the page URL and loads it.
 * Native-to-page calls go through runJavascript or runJavascriptOnUiThread, which load a
 * javascript: URL that calls a named page function. Activity and permission results are forwarded
 * to fileUploadHelper, which exists only after onCreateView has run.
 */
package com.gartarel.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartarel.app.R;
import com.gartarel.app.helper.FileUploadHelper;
import com.gartarel.app.webview.WebAppInterface;
import com.gartarel.common.baseclasses.CustomWebView;
import com.gartarel.common.baseclasses.IActionListener;
import com.gartarel.common.config.PrefManager;
import com.gartarel.common.utility.FormatHelper;
import com.gartarel.common.utility.LibraryUtils;

public class AbstractFragmentNew extends Fragment implements IActionListener {

    public int PageLevel = 0;
    /**
     * Appended unchanged at the end of the query string; for example "&Id=3" adds one more
     * parameter.
     */
    public String ExtraParam = "";
    /**
     * When non-null, this replaces the "MobileVersion/Controller/Action" path in the URL; the same
     * query parameters still follow.
     */
    public String CustomUrl = null;
    /**
     * When false, onCreateView turns off pull-to-refresh.
     */
    public boolean ActiveSwipeRefresh = false;
    public String Controller = null;
    public String Action = null;

    public AppCompatActivity activity;
    public WebView webView;
    public ProgressBar progressBar;
    public View rootView;
    public FileUploadHelper fileUploadHelper;

    /**
     * Needs onCreateView to have run first, because fileUploadHelper is created there.
     */
    public void ActivityResult(int requestCode, int resultCode, Intent data) {
        fileUploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void RequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        fileUploadHelper.RequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public void ReceiveMessageFromThread()
    {
        // Runs the page function ReciveMessage with the string "AndroidVersion" on the activity's
        // UI thread.
        runJavascriptOnUiThread(webView, "ReciveMessage", "AndroidVersion");
    }

    // Calls a page script function with the given arguments; string arguments are quoted
    public final void runJavascript(final WebView webView, final String script, final Object... args) {
        // new Handler() binds to the calling thread's Looper, so the script runs later from that
        // thread's queue rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("javascript:try{");
                builder.append(script);
                builder.append("(");
                String delim = "";
                // Strings are quoted and other values appended as-is. For example, ("F", "a'b", 5)
                // gives javascript:try{F('a\'b',5)}catch(error){console.error(error.message);}.
                for (Object arg : args) {
                    builder.append(delim);
                    boolean stringValue = arg instanceof String;
                    if (stringValue) builder.append("'");
                    // Backslashes are doubled before apostrophes are escaped. The reverse order
                    // would double the backslash just added for each apostrophe.
                    builder.append(stringValue ? ((String) arg).replace("\\", "\\\\").replace("'", "\\'") : arg);
                    if (stringValue) builder.append("'");
                    delim = ",";
                }
                // An exception thrown by the page function is caught and logged to the page
                // console.
                builder.append(")}catch(error){console.error(error.message);}");
                webView.loadUrl(builder.toString());
            }
        });
    }

    // Same as runJavascript, but posted to the activity's UI thread
    private void runJavascriptOnUiThread(final WebView webView, final String script, final Object... args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("javascript:try{");
                builder.append(script);
                builder.append("(");
                String delim = "";
                for (Object arg : args) {
                    builder.append(delim);
                    boolean stringValue = arg instanceof String;
                    if (stringValue) builder.append("'");
                    builder.append(stringValue ? ((String) arg).replace("\\", "\\\\").replace("'", "\\'") : arg);
                    if (stringValue) builder.append("'");
                    delim = ",";
                }
                builder.append(")}catch(error){console.error(error.message);}");
                webView.loadUrl(builder.toString());
            }
        });
    }

    @Override
    public void onChange(String event) {
        if (event == "onPageFinished") {
            // When the onPageFinished event arrives, the page's PageLoaded function is called.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript(webView, "PageLoaded");
                }
            });
        }
    }

    @Override
    public void onCallFunction(String function, String... args) {

        if (function == "UploadTempFile") {
            // args[2] is parsed to a long and passed unquoted as a number, so "123" becomes 123. A
            // non-numeric value throws NumberFormatException.
            runJavascript(webView, "PreviewUploadedTempFileFromDevice", args[0], args[1], Long.parseLong(args[2]));
        } else if (function == "UploadUrlFile") {
            // The first argument names the page function to call, and the second is its only
            // argument.
            runJavascript(webView, args[0], args[1]);
        }
    }

    @Override
    public void ReloadConversationFromThread() {
        runJavascriptOnUiThread(webView, "ReloadConversation", "AndroidVersion");
    }

    public void BackPress() {
        runJavascript(webView, "HandleBack", "AndroidVersion");
    }

    public void ShowUploadDialog() {
        fileUploadHelper.ShowUploadDialog();
    }

    public void ShowHelp() {
        runJavascript(webView, "ShowHelpWindow", "AndroidVersion");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity is re-read on every call, while the view setup below runs only once.
        activity = (AppCompatActivity) getActivity();
        // rootView is kept across view recreation, so the layout is inflated and the URL loaded
        // only once per fragment instance. The WebView and its page survive being shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            progressBar = rootView.findViewById(R.id.progressBar);
            webView = rootView.findViewById(R.id.webview);
            fileUploadHelper = new FileUploadHelper(activity);
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Pages may read file URLs, but the two settings below stop file-URL pages from
            // reaching other files or other origins.
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setDatabaseEnabled(true);
            webView.setWebViewClient(new CustomWebView(activity, progressBar, null, this, PrefManager.GetDefHostUrl()));
            // The page reaches this object as the JavaScript global Device.
            webView.addJavascriptInterface(new WebAppInterface(activity, this, fileUploadHelper) {}, "Device");

            PrefManager _prefManager = new PrefManager(activity);
            int v = LibraryUtils.appVersionNumber(activity);
            String educationYear = _prefManager.UserEducationYear();

            // For example, Controller "homework", Action "index", RoleType r, version 12, token t,
            // no education year and an empty ExtraParam give host +
            // "MobileVersion/homework/index?RoleType=r&v=12&token=t". A non-empty education year
            // adds &EducationYearId with the value passed through FormatHelper.toGeorgianNumber.
            String URL = CustomUrl == null ? PrefManager.GetDefaultHostUrl() + "MobileVersion/" + Controller + "/" + Action + "?RoleType=" + _prefManager.RoleType() + "&v=" + v + "&token=" + _prefManager.UserToken() + (!TextUtils.isEmpty(educationYear) ? "&EducationYearId=" + FormatHelper.toGeorgianNumber(_prefManager.UserEducationYear()) : "") + ExtraParam : PrefManager.GetDefaultHostUrl() + CustomUrl + "?RoleType=" + _prefManager.RoleType() + "&v=" + v+ "&token=" + _prefManager.UserToken() + (!TextUtils.isEmpty(educationYear) ? "&EducationYearId=" + FormatHelper.toGeorgianNumber(_prefManager.UserEducationYear()) : "") + ExtraParam;
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(URL);
            final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                    // The spinner is stopped at once instead of waiting for the reload to finish.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            // With the layout disabled, the pull gesture does nothing for this page.
            if (!ActiveSwipeRefresh) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }
        }
        return rootView;
    }
}
