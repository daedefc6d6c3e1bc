// Stand-in for the Applozic chat SDK (not served). Rule: a push is a chat push when its data
// contains the key "AL_KEY" (any value). processMessageAsync records it as one unread chat message
// in MessageDatabaseService; it does so at once, so the unread count read right after includes it.
package com.applozic.mobicomkit.api.notification;

import android.content.Context;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;

import java.util.Map;

public class MobiComPushReceiver {

    public static final String KEY = "AL_KEY";

    public static boolean isMobiComPushNotification(Map<String, String> data) {
        return data != null && data.containsKey(KEY);
    }

    public static void processMessageAsync(Context context, Map<String, String> data) {
        if (isMobiComPushNotification(data)) {
            new MessageDatabaseService(context).addUnreadMessage();
        }
    }
}
