/*
 * Loads MobileVersion/survey/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class SurveyFragment extends AbstractFragmentNew {

	public SurveyFragment() {
		Controller = "survey";
		Action = "index";
	}

}
