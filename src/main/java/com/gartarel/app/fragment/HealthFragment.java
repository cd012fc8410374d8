/*
 * Loads MobileVersion/health/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class HealthFragment extends AbstractFragmentNew {

	public HealthFragment() {
		Controller = "health";
		Action = "index";
	}

}
