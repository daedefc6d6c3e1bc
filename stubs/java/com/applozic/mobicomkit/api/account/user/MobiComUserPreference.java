// Stand-in for the Applozic chat SDK (not served): the signed-in chat user, kept in
// SharedPreferences. UserLoginTask sets it and UserLogoutTask clears it.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

public class MobiComUserPreference {

    private static final String KEY_USER_ID = "user_id";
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

    /** A null id signs the user out. */
    void setUserId(String userId) {
        if (userId == null) {
            prefs.edit().remove(KEY_USER_ID).commit();
        } else {
            prefs.edit().putString(KEY_USER_ID, userId).commit();
        }
    }
}
