/*
 * Loads MobileVersion/dashboard/index in the WebView fragment, with pull-to-refresh on.
 */
package com.gartarel.app.fragment;

public class HomeFragment extends AbstractFragmentNew {

    public HomeFragment() {
        Controller = "dashboard";
        Action = "index";
        ActiveSwipeRefresh = true;
    }

}
