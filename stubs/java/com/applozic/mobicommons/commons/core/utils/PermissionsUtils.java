// Stand-in for the Applozic chat SDK (not served): permission checks with the SDK's meaning.
package com.applozic.mobicommons.commons.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {

    /** True when WRITE or READ external storage is NOT granted. */
    public static boolean checkSelfForStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /** True only when there are results and every one is granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
