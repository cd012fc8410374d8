/*
 * Loads MobileVersion/message/index in the shared WebView fragment.
 */
package com.gartarel.app.fragment;

public class MessageFragment extends AbstractFragmentNew {

	public MessageFragment() {
		Controller = "message";
		Action = "index";
	}

}
