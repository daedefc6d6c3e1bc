// Stand-in for the Applozic chat SDK (not served): SDK version check.
package com.applozic.mobicommons.commons.core.utils;

import android.os.Build;

public class Utils {

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
