// Stand-in for the "slibrary" swipe menu list (not served): base adapter of a SwipeMenuListView;
// a row can be swiped when getSwipEnableByPosition says so.
package com.my.slibrary.tts.swipe;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
