// Stand-in for the "slibrary" sticky-headers decoration (not served): hands on to the served
// timehop stickyheadersrecyclerview 0.4.3 decoration (invalidateHeaders is inherited).
package com.my.slibrary.tts;

public class StickyRecyclerHeadersDecoration
        extends com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration {

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}
