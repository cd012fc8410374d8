/*
 * Loads MobileVersion/support/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class SupportFragment extends AbstractFragmentNew {

	public SupportFragment() {
		Controller = "support";
		Action = "index";
	}

}
