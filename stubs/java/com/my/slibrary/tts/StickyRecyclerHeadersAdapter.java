// Stand-in for the "slibrary" sticky-headers adapter (not served): hands on to the served timehop
// stickyheadersrecyclerview 0.4.3 interface.
package com.my.slibrary.tts;

import android.support.v7.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder>
        extends com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<VH> {
}
