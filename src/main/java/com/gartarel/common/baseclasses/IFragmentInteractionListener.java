package com.gartarel.common.baseclasses;

import com.gartarel.common.model.MessageItem;

/**
 * Told when a row of a list is tapped.
 */
public interface IFragmentInteractionListener {

    void onListFragmentInteraction(MessageItem item);
}
