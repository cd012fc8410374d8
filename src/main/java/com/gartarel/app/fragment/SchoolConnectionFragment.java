/*
 * Loads MobileVersion/schoolconnection/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class SchoolConnectionFragment extends AbstractFragmentNew {

	public SchoolConnectionFragment() {
		Controller = "schoolconnection";
		Action = "index";
	}

}
