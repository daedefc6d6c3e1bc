/*
 * Reports whether the device is online by asking the ConnectivityManager for its active
 * NetworkInfo; a missing service or no active network gives false.
 */
package com.synevia.medicare.scott.mmq.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * False for a null context. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
