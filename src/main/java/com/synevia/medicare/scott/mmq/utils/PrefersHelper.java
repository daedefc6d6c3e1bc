/*
 * Keeps small app settings in one private SharedPreferences file: an EULA-accepted flag, string
 * values under caller-supplied keys (the public KEY_ constants serve as such keys), and a pending
 * avatar image file name. Every method reopens the same file by name, so a value written through
 * one method is visible to the others.
 */
package com.synevia.medicare.scott.mmq.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefersHelper {

    private static final String PREFS_NAME = "PREFS_NAME";
    private static final String KEY_EULA_ACCEPTED = "KEY_EULA_ACCEPTED";

    public static final String KEY_CITY = "KEY_CITY";
    public static final String KEY_STATE_NAME = "KEY_STATE_NAME";
    public static final String KEY_STATE_ABBR = "KEY_STATE_ABBR";

    public static final String KEY_PRE_AVATAR_IMAGE = "pre_avatar_image";


    @SuppressWarnings("unused")
    public static boolean isEulaAccepted(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared data reads as not accepted.
        return sharedPreferences.getBoolean(KEY_EULA_ACCEPTED, false);
    }

    @SuppressWarnings("unused")
    public static void saveIsEulaAccepted(final Context context, final boolean isAccepted) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_EULA_ACCEPTED, isAccepted);
        // apply updates memory at once and writes to disk asynchronously, while setPreference and
        // removePreAvatarImage use commit, which writes synchronously on the calling thread.
        editor.apply();
    }

    @SuppressWarnings("unused")
    public static void setPreference(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @SuppressWarnings("unused")
    public static String getPreference(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never set, unlike getPreAvatarImage, which returns an
        // empty string.
        return prefs.getString(key, null);
    }

    /*  ----------------------------------------------------------------
                        - PRE AVATAR IMAGE -
        ---------------------------------------------------------------- */
    public static void savePreAvatarImage(Context context, String imageFileName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PRE_AVATAR_IMAGE, imageFileName);
        editor.apply();
    }

    public static void removePreAvatarImage(Context context, String imageFileName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes the stored name whatever imageFileName is, since that argument is not consulted.
        editor.remove(KEY_PRE_AVATAR_IMAGE).commit();
    }

    public static String getPreAvatarImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string means no avatar name is stored.
        return prefs.getString(KEY_PRE_AVATAR_IMAGE, "");
    }

}
