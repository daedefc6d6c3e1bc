package com.synevia.medicare.scott.mmq.fragment;

/**
 * The Messages tab (position 2): the user's notification list with its swipe menu. It is a
 * BaseListFragment, so MainActivity.setTileViewPager loads it with updateData(2, ...) when the tab
 * is shown.
 */
public class MessagesFragment extends NotificationsFragment {

    public MessagesFragment() {
    }
}
