/*
 * Loads MobileVersion/TrainingBank/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class TrainingBankFragment extends AbstractFragmentNew {

	public TrainingBankFragment() {
		Controller = "TrainingBank";
		Action = "index";
	}

}
