/*
 * An image view that can paint a translucent colour wash over its picture. It keeps its own copy
 * of the max height so it can compute a width whose aspect-scaled height fits under that limit.
 * The overlay flag and colour setters redraw only on a real change; onDraw paints the image first,
 * then the wash.
 */
package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {

    /**
     * getMaxHeight returns this copy; it is 0 until setMaxHeight runs.
     */
    protected int mMaxHeight;
    protected boolean mDisplayOverlayLayer = false;
    protected int mOverlayLayerColor = Color.argb(160, 66, 66, 66);

    public ShadowImageView(Context context) {
        super(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        mMaxHeight = maxHeight;
    }

    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Scales the given width by the drawable's aspect ratio; if the resulting height exceeds the
     * max height, it returns the width that gives exactly the max height. Example: a 200x100
     * drawable at width 600 is 300 high, so with a max of 150 the result is 150*200/100 = 150.
     * With no max set (0), any positive height exceeds it and the result is 0.
     */
    public int calcRelativeMeasureWidth(int relativeMeasuredWidth){
        Drawable drawable = getDrawable();
        // Without a drawable there is no ratio to apply, so the width is returned as given.
        if(drawable == null) return relativeMeasuredWidth;
        int imageMeasuredHeight = relativeMeasuredWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        if(imageMeasuredHeight > getMaxHeight()){
            return getMaxHeight() * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        return relativeMeasuredWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mDisplayOverlayLayer){
            canvas.drawColor(mOverlayLayerColor);
        }
    }

    public void setDisplayOverlayLayer(boolean display){
        // An unchanged value returns early, so there is no redundant invalidate.
        if(mDisplayOverlayLayer == display) return;
        mDisplayOverlayLayer = display;
        invalidate();
    }

    public void setOverlayLayerColor(int color){
        if(mOverlayLayerColor == color) return;
        mOverlayLayerColor = color;
        invalidate();
    }
}
