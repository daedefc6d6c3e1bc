/*
 * A frame layout meant to be shown turned a quarter turn. It measures with the width and height
 * specs swapped. setRotation(boolean) rotates it by 0 or 90 degrees, shifts it to keep its centre,
 * swaps its layout params and requests a new layout.
 */
package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RotatedVerticalFrameLayout extends FrameLayout {

    public RotatedVerticalFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public RotatedVerticalFrameLayout(Context context) {
        super(context);
    }

    public RotatedVerticalFrameLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // These are flipped, since we want to measure as if we're rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    }

    public void setRotation(boolean rotated){
        // These are the current laid-out sizes; they are 0 before the first layout pass.
        int width = getWidth();
        int height = getHeight();
        if (rotated) {
            setRotation(90);
        } else {
            setRotation(0);
        }
        // The shift is applied for either flag value. For example, width 400 and height 200 give
        // translationX -100 and translationY 100.
        setTranslationX((height-width)/2);
        setTranslationY((width-height)/2);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = width;
        params.width = height;
        requestLayout();
        measure(width, height);
    }
}
