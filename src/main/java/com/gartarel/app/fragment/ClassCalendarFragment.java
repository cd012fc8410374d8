/*
 * Loads MobileVersion/ClassCalendar/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class ClassCalendarFragment extends AbstractFragmentNew {

	public ClassCalendarFragment() {
		Controller = "ClassCalendar";
		Action = "index";
	}

}
