/*
 * Loads MobileVersion/educationalstatus/educationalstatus in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class EducationalStatusListFragment extends AbstractFragmentNew {

	public EducationalStatusListFragment() {
		Controller = "educationalstatus";
		Action = "educationalstatus";
	}

}
