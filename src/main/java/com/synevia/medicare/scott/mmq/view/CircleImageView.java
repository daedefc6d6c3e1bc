package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar view of the layouts, from de.hdodenhof's CircleImageView. Only CENTER_CROP
 * is allowed as scale type.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
