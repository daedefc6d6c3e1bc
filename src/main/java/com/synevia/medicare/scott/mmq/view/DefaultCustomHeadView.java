package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Head view handed to CustomSwipeRefreshLayout.setCustomHeadview; that layout draws its own
 * spinner, so this stays empty.
 */
public class DefaultCustomHeadView extends LinearLayout {

    public DefaultCustomHeadView(Context context) {
        super(context);
    }
}
