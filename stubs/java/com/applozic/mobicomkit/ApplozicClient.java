// Stand-in for the Applozic chat SDK (not served): chat client settings, kept in
// SharedPreferences; the setters chain.
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplozicClient {

    private final SharedPreferences prefs;

    private ApplozicClient(Context context) {
        prefs = context.getSharedPreferences("applozic_client", Context.MODE_PRIVATE);
    }

    public static ApplozicClient getInstance(Context context) {
        return new ApplozicClient(context);
    }

    public ApplozicClient setContextBasedChat(boolean enable) {
        prefs.edit().putBoolean("context_based_chat", enable).apply();
        return this;
    }

    public ApplozicClient setHandleDial(boolean enable) {
        prefs.edit().putBoolean("handle_dial", enable).apply();
        return this;
    }
}
