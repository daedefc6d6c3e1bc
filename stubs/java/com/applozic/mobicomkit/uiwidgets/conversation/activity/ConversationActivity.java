// Stand-in for the Applozic chat SDK (not served): the chat screen. It shows whom the chat is
// with (the "displayName" extra, or "groupName" for a group); there is no chat service behind it.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("displayName");
        if (name == null) name = getIntent().getStringExtra("groupName");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Chat with " + (name == null ? "" : name));
        setTitle(name);
        setContentView(textView);
    }
}
