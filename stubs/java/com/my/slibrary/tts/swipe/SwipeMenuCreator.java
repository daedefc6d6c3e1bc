// Stand-in for the "slibrary" swipe menu list (not served): fills the menu of each new row.
package com.my.slibrary.tts.swipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
