// Stand-in for the Applozic chat SDK (not served): the signed-in chat user, kept in
// SharedPreferences. UserLoginTask sets it and UserLogoutTask clears it; either clears the push id
// the chat server holds for the user (set by RegisterUserClientService.updatePushNotificationId).
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

public class MobiComUserPreference {

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_DEVICE_REGISTRATION_ID = "device_registration_id";
    private final SharedPreferences prefs;

    private MobiComUserPreference(Context context) {
        prefs = context.getSharedPreferences("applozic_user", Context.MODE_PRIVATE);
    }

    public static MobiComUserPreference getInstance(Context context) {
        return new MobiComUserPreference(context);
    }

    public boolean isRegistered() {
        return prefs.contains(KEY_USER_ID);
    }

    /** The push id registered for the signed-in user; null when none is. */
    public String getDeviceRegistrationId() {
        return prefs.getString(KEY_DEVICE_REGISTRATION_ID, null);
    }

    public void setDeviceRegistrationId(String registrationId) {
        prefs.edit().putString(KEY_DEVICE_REGISTRATION_ID, registrationId).commit();
    }

    /** A null id signs the user out. Either way no push id is registered for the user yet. */
    void setUserId(String userId) {
        SharedPreferences.Editor editor = prefs.edit().remove(KEY_DEVICE_REGISTRATION_ID);
        if (userId == null) {
            editor.remove(KEY_USER_ID).commit();
        } else {
            editor.putString(KEY_USER_ID, userId).commit();
        }
    }
}
