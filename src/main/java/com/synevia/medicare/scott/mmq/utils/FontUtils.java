/*
 * Wraps each bundled font file in a shared constant that loads its Typeface from the app assets on
 * first use and caches it for later calls. Because the constructor is private, only the constants
 * declared here exist. apply is the single entry point: it loads the font if needed, then sets it
 * on the given view when that view displays text.
 */
package com.synevia.medicare.scott.mmq.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Font helpers
 */

public class FontUtils {
    public static final FontUtils fontawesome_webfont = new FontUtils("fonts/fontawesome-webfont.ttf");
    public static final FontUtils MYRIAD_PRO_REGULAR = new FontUtils("fonts/Myriad Pro Regular.ttf");
    public static final FontUtils Lato_Regular = new FontUtils("fonts/Lato-Regular.ttf");
    public static final FontUtils Myriad_Pro_Semibold = new FontUtils("fonts/Myriad Pro Semibold.ttf");
    public static final FontUtils OpenSans_Bold = new FontUtils("fonts/OpenSans-Bold.ttf");
    public static final FontUtils OpenSans_BoldItalic = new FontUtils("fonts/OpenSans-BoldItalic.ttf");
    public static final FontUtils OpenSans_ExtraBold = new FontUtils("fonts/OpenSans-ExtraBold.ttf");
    public static final FontUtils OpenSans_ExtraBoldItalic = new FontUtils("fonts/OpenSans-ExtraBoldItalic.ttf");
    public static final FontUtils OpenSans_Italic = new FontUtils("fonts/OpenSans-Italic.ttf");
    public static final FontUtils OpenSans_Light = new FontUtils("fonts/OpenSans-Light.ttf");
    public static final FontUtils OpenSans_LightItalic = new FontUtils("fonts/OpenSans-LightItalic.ttf");
    public static final FontUtils OpenSans_Regular = new FontUtils("fonts/OpenSans-Regular.ttf");
    public static final FontUtils OpenSans_Semibold = new FontUtils("fonts/OpenSans-Semibold.ttf");
    public static final FontUtils OpenSans_SemiboldItalic = new FontUtils("fonts/OpenSans-SemiboldItalic.ttf");

    /**
     * Path under the assets folder, passed to Typeface.createFromAsset.
     */
    private final String assetName;
    /**
     * Null until the first apply; volatile, so a thread that sees it set also sees the fully built
     * Typeface.
     */
    private volatile Typeface typeface;

    private FontUtils(String assetName) {
        this.assetName = assetName;
    }

    public void apply(Context context, View view) {

        // Double-checked locking: the outer check avoids locking once the font is loaded, and the
        // inner one stops two threads that both saw null from loading it twice. The first caller's
        // context supplies the assets, and later calls reuse the result whatever context they
        // pass.
        if (typeface == null) {
            synchronized (this) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetName);

                }
            }
        }

        // Views that are not TextView instances, and a null view, are left unchanged without
        // error.
        if (TextView.class.isInstance(view)) {
            ((TextView) view).setTypeface(typeface);
        } else if (Button.class.isInstance(view)) {
            ((Button) view).setTypeface(typeface);
        } else if (EditText.class.isInstance(view)) {
            ((EditText) view).setTypeface(typeface);
        } else if (CheckedTextView.class.isInstance(view)) {
            ((CheckedTextView) view).setTypeface(typeface);
        }

    }

}
