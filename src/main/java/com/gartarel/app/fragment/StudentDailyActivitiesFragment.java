/*
 * Loads MobileVersion/StudentDailyActivities/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class StudentDailyActivitiesFragment extends AbstractFragmentNew {

	public StudentDailyActivitiesFragment() {
		Controller = "StudentDailyActivities";
		Action = "index";
	}

}
