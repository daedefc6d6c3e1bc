/*
 * Auto-complete field whose three hooks for closing the suggestion popup, validating the text and
 * writing a chosen suggestion into it are overridden with empty bodies, so none of those steps
 * happen. The constructors only pass through to the platform ones.
 */
package com.synevia.medicare.scott.mmq.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The suppression allows extending the platform AutoCompleteTextView instead of the AppCompat one.
 */
@SuppressLint("AppCompatCustomView")
public class DrugSearchEditText extends AutoCompleteTextView {
    public DrugSearchEditText(Context context) {
        super(context);
    }

    public DrugSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrugSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrugSearchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public DrugSearchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, popupTheme);
    }

    /**
     * Empty, so requests to close the popup, including the base class's own, leave it showing.
     */
    @Override
    public void dismissDropDown() {

    }

    @Override
    public void performValidation() {

    }

    /**
     * Empty, so picking a suggestion leaves the typed text unchanged.
     */
    @Override
    protected void replaceText(CharSequence text) {

    }
}
