/*
 * Loads MobileVersion/report/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class ReportFragment extends AbstractFragmentNew {

	public ReportFragment() {
		Controller = "report";
		Action = "index";
	}

}
