/*
 * Loads MobileVersion/homework/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class HomeWorksFragment extends AbstractFragmentNew {

	public HomeWorksFragment() {
		Controller = "homework";
		Action = "index";
	}

}
