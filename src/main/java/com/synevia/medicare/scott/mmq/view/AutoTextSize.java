package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;

/**
 * TextView that shrinks its text size until the text fits the view width. It binary-searches
 * between minTextSize and the starting size, all in pixels.
 */
public class AutoTextSize extends TextView {
    private Paint textPaint;
    private float preferredTextSize;
    /**
     * Lower bound of the search in pixels, because refitting applies sizes with COMPLEX_UNIT_PX.
     */
    private float minTextSize = 8;

    public AutoTextSize(Context context) {
        super(context);
        init();
    }

    public AutoTextSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoTextSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        /* Sets layout params */
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        /* Aligns left, centered vertically */
        setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        float size = getResources().getDimension(R.dimen.text_size_13);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        setFocusable(false);
        setFocusableInTouchMode(false);
        loseFocus();
        /* Create the text paint once for calculations */
        textPaint = new Paint();
        // getTextSize returns pixels, matching the unit used when refitting.
        preferredTextSize = getTextSize();
    }

    public void loseFocus() {
        setSelected(false);
    }

    public void gainFocus() {
        setSelected(true);
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * Re size the font so the specified text fits in the text box assuming the
     * text box is the specified width.
     */
    private void refitText(String text, int textWidth) {
        // Zero width (before the first layout) or empty text leaves the size unchanged.
        if (textWidth > 0) {
            if (text != null && text.length() > 0) {
                int availableWidth = textWidth - this.getPaddingLeft()
                        - this.getPaddingRight();
                // Measures with a copy so the paint used for drawing is untouched. Each pass
                // halves the gap: from 26 to 8 px, the gap of 18 falls below 0.5 after 6 passes.
                textPaint.set(this.getPaint());
                // Each fit searches the whole range again, so the bounds are copies.
                float highSize = preferredTextSize, lowSize = minTextSize;
                /* Binary search until the range is within half a pixel */
                while ((highSize - lowSize) > 0.5) {
                    /* Set the text size for painter */
                    float trySize = (highSize + lowSize) / 2;
                    /* Size text with desired font size */
                    textPaint.setTextSize(trySize);
                    /* See width in linear pixels */
                    if (textPaint.measureText(text) >= availableWidth) {
                        // Too wide: this size becomes the new upper bound.
                        highSize = trySize;
                    } else {
                        // Fits: this becomes the new lower bound, which is the size finally
                        // applied.
                        lowSize = trySize;
                    }
                }
                /* Update the font size */
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowSize);
            }
        }
    }

    /**
     * Text changed, refit the view
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
                                 int after) {
        // getWidth is 0 before the first layout, so the real fit happens later in onSizeChanged.
        this.refitText(text.toString(), this.getWidth());
    }

    /**
     * View changed size, refit the view
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth,
                                 int oldheight) {
        // Only width affects the fit, so height-only changes skip refitting.
        if (width != oldwidth) {
            this.refitText(this.getText().toString(), width);
        }
    }
}
