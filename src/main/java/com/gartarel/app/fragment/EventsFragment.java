/*
 * Loads MobileVersion/StudentEventLog/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class EventsFragment extends AbstractFragmentNew {

	public EventsFragment() {
		Controller = "StudentEventLog";
		Action = "index";
	}

}
