/*
 * Loads MobileVersion/Quiz/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class QuizFragment extends AbstractFragmentNew {

	public QuizFragment() {
		Controller = "Quiz";
		Action = "index";
	}

}
