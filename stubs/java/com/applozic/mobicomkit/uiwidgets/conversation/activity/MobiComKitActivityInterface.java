// Stand-in for the Applozic chat SDK (not served): the callbacks Applozic's chat fragments make on
// their host activity (none run here, as the stand-in has no chat fragments).
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.content.Intent;
import android.view.View;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.uiwidgets.conversation.fragment.ConversationFragment;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;

public interface MobiComKitActivityInterface {

    void onQuickConversationFragmentItemClick(View view, Contact contact, Channel channel, Integer conversationId, String searchString);

    void startContactActivityForResult();

    void addFragment(ConversationFragment conversationFragment);

    void updateLatestMessage(Message message, String number);

    void removeConversation(Message message, String number);

    void startActivityForResult(Intent intent, int requestCode);

    void showErrorMessageView(String message);

    void retry();

    int getRetryCount();
}
