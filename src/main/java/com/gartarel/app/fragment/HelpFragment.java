/*
 * Loads MobileVersion/help/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class HelpFragment extends AbstractFragmentNew {

	public HelpFragment() {
		Controller = "help";
		Action = "index";
	}

}
