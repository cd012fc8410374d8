package com.gartarel.common.baseclasses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Keeps the host's pages in the WebView and opens any other link outside the app. When a page
 * has finished, it hides the progress bar (and the refresh spinner, when one is given) and tells
 * the listener "onPageFinished".
 */
public class CustomWebView extends WebViewClient {

    public final Activity activity;
    public final ProgressBar progressBar;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final IActionListener listener;
    public final String hostUrl;

    public CustomWebView(Activity activity, ProgressBar progressBar, SwipeRefreshLayout swipeRefreshLayout,
                         IActionListener listener, String hostUrl) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.listener = listener;
        this.hostUrl = hostUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(hostUrl)) return false;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        listener.onChange("onPageFinished");
    }
}
