/*
 * Turns on pull-to-refresh and sets no Controller or Action.
 */
package com.gartarel.app.fragment;

public class CustomFragment extends AbstractFragmentNew {

	public CustomFragment() {
		ActiveSwipeRefresh = true;
	}

}
