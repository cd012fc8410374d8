/*
 * Loads MobileVersion/educationalstatus/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class EducationalStatusFragment extends AbstractFragmentNew {

	public EducationalStatusFragment() {
		Controller = "educationalstatus";
		Action = "index";
	}

}
