/*
 * Handles incoming FCM messages: a non-empty data payload that Applozic recognizes as its own goes
 * to Applozic's processing, and the launcher badge is set to the local total unread count; any
 * other message is only logged.
 */
package com.synevia.medicare.scott.mmq.pushnotification;

import android.util.Log;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "ApplozicGcmListener";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Message data:" + remoteMessage.getData());

        MessageDatabaseService messageDatabaseService = new MessageDatabaseService(this);
        // A message with an empty data map skips both the Applozic check and the badge update.
        if (remoteMessage.getData().size() > 0) {
            if (MobiComPushReceiver.isMobiComPushNotification(remoteMessage.getData())) {
                Log.i(TAG, "Applozic notification processing...");
                MobiComPushReceiver.processMessageAsync(this, remoteMessage.getData());
                ShortcutBadger.applyCount(this, messageDatabaseService.getTotalUnreadCount());
                Log.d(TAG, "getMessageId "+ remoteMessage.getMessageId());
            }
        }
    }
}
