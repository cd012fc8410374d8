/*
 * Loads MobileVersion/Tuition/index in the WebView fragment, with pull-to-refresh on.
 */
package com.gartarel.app.fragment;

public class TuitionFragment extends AbstractFragmentNew {

	public TuitionFragment() {
		Controller = "Tuition";
		Action = "index";
		ActiveSwipeRefresh = true;
	}
}
