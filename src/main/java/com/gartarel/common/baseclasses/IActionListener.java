package com.gartarel.common.baseclasses;

/**
 * Events that a page (through its WebViewClient, its bridge or an upload) reports to whoever
 * shows it: the page fragment, and the activity that forwards them to the shown fragment.
 */
public interface IActionListener {

    void onChange(String event);

    void onCallFunction(String function, String... args);

    void ReloadConversationFromThread();
}
