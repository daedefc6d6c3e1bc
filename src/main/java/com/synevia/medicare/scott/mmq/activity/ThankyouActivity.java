/*
 * Fills the agent card from agentInfo when the screen is created and offers two exits besides
 * calling the agent. The back button and the system back key both send the local broadcast
 * "BACK_TO_THE_MMQ_APP" before finishing. Any receiver registered with LocalBroadcastManager in
 * this process therefore learns that the screen was closed. The call button hands the agent's
 * phone number to AppUtil.callPhone.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alex.common.utils.AppUtil;
import com.alex.model.AnswerAgentInfo;
import com.synevia.medicare.scott.mmq.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Confirmation screen for the agent held in the static agentInfo, which must be set before launch.
 * If it is null, the views keep their layout defaults and the call button does nothing.
 */
public class ThankyouActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView titleView;
    TextView messageView;
    CircleImageView avatarView;
    TextView nameLabel;
    TextView phoneLabel;
    TextView mailLabel;
    TextView backButton;
    TextView callButton;

    public static AnswerAgentInfo agentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView)findViewById(R.id.action_bar_title);
        messageView = (TextView)findViewById(R.id.message_view);
        avatarView = (CircleImageView)findViewById(R.id.avatar_view);
        nameLabel = (TextView)findViewById(R.id.name_label);
        phoneLabel = (TextView)findViewById(R.id.phone_label);
        mailLabel = (TextView)findViewById(R.id.email_label);
        backButton = (TextView)findViewById(R.id.back_button);
        callButton = (TextView)findViewById(R.id.call_button);

        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        if (agentInfo != null) {
            titleView.setText(agentInfo.title);
            // The message is parsed as HTML, using the flag-taking overload from Android N on.
            // String.valueOf then keeps only the plain text, so "<b>Hi</b>" shows as an unstyled
            // "Hi".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageView.setText(String.valueOf(Html.fromHtml(agentInfo.message, Html.FROM_HTML_MODE_LEGACY)));
            } else {
                messageView.setText(String.valueOf(Html.fromHtml(agentInfo.message)));
            }
            nameLabel.setText(agentInfo.name);
            phoneLabel.setText(agentInfo.phone);
            mailLabel.setText(agentInfo.email);

            // Picasso shows the default avatar while loading and again if loading fails. With no
            // avatar value, the view keeps its layout image.
            if (agentInfo.avatar != null) {
                Picasso.with(this)
                        .load(agentInfo.avatar)
                        .error(R.mipmap.img_avatar_default)
                        .placeholder(R.mipmap.img_avatar_default)
                        .into(avatarView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in onCreate, so only these two
        // buttons react here.
        if (v == callButton) {
            if (agentInfo != null)
                AppUtil.callPhone(this, agentInfo.phone);
        } else if (v == backButton) {
            Intent intentBack = new Intent("BACK_TO_THE_MMQ_APP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBack);

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // This sends the same broadcast as the back button, so leaving by either route is reported
        // the same way.
        Intent intentBack = new Intent("BACK_TO_THE_MMQ_APP");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBack);

        finish();
    }
}
