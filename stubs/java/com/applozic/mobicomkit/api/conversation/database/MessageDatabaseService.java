// Stand-in for the Applozic chat SDK (not served): counts the chat messages received and not yet
// read, in SharedPreferences. MobiComPushReceiver adds one per incoming chat push.
package com.applozic.mobicomkit.api.conversation.database;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageDatabaseService {

    private static final String KEY_UNREAD_COUNT = "unread_count";
    private final SharedPreferences prefs;

    public MessageDatabaseService(Context context) {
        prefs = context.getSharedPreferences("applozic_messages", Context.MODE_PRIVATE);
    }

    public int getTotalUnreadCount() {
        return prefs.getInt(KEY_UNREAD_COUNT, 0);
    }

    public void addUnreadMessage() {
        synchronized (MessageDatabaseService.class) {
            prefs.edit().putInt(KEY_UNREAD_COUNT, getTotalUnreadCount() + 1).commit();
        }
    }
}
