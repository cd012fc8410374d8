/*
 * Loads MobileVersion/disciplinary/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class DisciplinaryFragment extends AbstractFragmentNew {

	public DisciplinaryFragment() {
		Controller = "disciplinary";
		Action = "index";
	}

}
