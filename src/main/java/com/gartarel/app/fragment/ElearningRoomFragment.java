/*
 * Loads MobileVersion/ElearningRoom/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class ElearningRoomFragment extends AbstractFragmentNew {

	public ElearningRoomFragment() {
		Controller = "ElearningRoom";
		Action = "index";
	}

}
