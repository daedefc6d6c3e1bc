// Stand-in for the Applozic chat SDK (not served): UI settings; keeps the activity callbacks
// (request code -> activity class name) in SharedPreferences.
package com.applozic.mobicomkit.uiwidgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ApplozicSetting {

    public enum RequestCode {
        MESSAGE_TAP
    }

    private final SharedPreferences prefs;

    private ApplozicSetting(Context context) {
        prefs = context.getSharedPreferences("applozic_setting", Context.MODE_PRIVATE);
    }

    public static ApplozicSetting getInstance(Context context) {
        return new ApplozicSetting(context);
    }

    public ApplozicSetting setActivityCallbacks(Map<RequestCode, String> activityCallbacks) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<RequestCode, String> entry : activityCallbacks.entrySet()) {
            editor.putString(entry.getKey().name(), entry.getValue());
        }
        editor.apply();
        return this;
    }
}
