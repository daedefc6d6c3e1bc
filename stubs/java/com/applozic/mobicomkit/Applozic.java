// Stand-in for the Applozic chat SDK (not served): keeps the device's push registration id in
// SharedPreferences; it is null until set. Safe to call from any thread.
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

public class Applozic {

    private static final String PREFS = "applozic";
    private static final String KEY_DEVICE_REGISTRATION_ID = "device_registration_id";
    private final SharedPreferences prefs;

    private Applozic(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Applozic getInstance(Context context) {
        return new Applozic(context);
    }

    public String getDeviceRegistrationId() {
        return prefs.getString(KEY_DEVICE_REGISTRATION_ID, null);
    }

    public Applozic setDeviceRegistrationId(String registrationId) {
        prefs.edit().putString(KEY_DEVICE_REGISTRATION_ID, registrationId).apply();
        return this;
    }
}
