/*
 * Loads MobileVersion/SuggestionEvalBenchmark/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class FeedBackFragment extends AbstractFragmentNew {

	public FeedBackFragment() {
		Controller = "SuggestionEvalBenchmark";
		Action = "index";
	}

}
