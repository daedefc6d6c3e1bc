/*
 * Shows an information screen whose title, HTML message and button label come from the static
 * viewInfo. viewInfo must be set before the activity is created; if it is null, the layout's own
 * texts stay. The button opens MedicareAdvantagePlanFilterActivity, and the close icon finishes
 * the screen.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alex.model.ViewInfo;
import com.synevia.medicare.scott.mmq.R;

public class MedicareAdvantagePlanActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    String planType, planTitle;
    LinearLayout listviewLayout, startLayout;
    RecyclerView listview;
    private View mLeftActionBarIcon;

    /**
     * Static input read once per creation through updateView; it stays set after the screen
     * closes.
     */
    public static ViewInfo viewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicare_advantage_plan);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mLeftActionBarIcon = toolbar.findViewById(R.id.img_action_bar_close);
        mLeftActionBarIcon.setOnClickListener(this);
        TextView button=(TextView)findViewById(R.id.tv_get_started);
        button.setOnClickListener(this);
        // Any local broadcast with this action closes the screen, even while it sits under other
        // activities; onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("BACK_TO_THE_MMQ_APP"));
        updateView();
    }

    /**
     * Finishes on every broadcast that matches the registered filter, without reading the intent.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void updateView(){
        if(viewInfo == null){
            return;
        }
        TextView title = (TextView)findViewById(R.id.action_bar_title);
        title.setText(viewInfo.title);

        TextView messageLabel = (TextView)findViewById(R.id.message_label);
        // On N and later the two-argument fromHtml with legacy mode is used, because the
        // one-argument form is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageLabel.setText(Html.fromHtml(viewInfo.message,Html.FROM_HTML_MODE_LEGACY));
        }else {
            messageLabel.setText(Html.fromHtml(viewInfo.message));
        }

        TextView button=(TextView)findViewById(R.id.tv_get_started);
        button.setText(viewInfo.button_text);
    }

    @Override
    public void onClick(View v) {
        // The close icon is matched by identity and the button by its id.
        if(  v== mLeftActionBarIcon){
            finish();
        } else if (v.getId() == R.id.tv_get_started) {
            Intent intent = new Intent(MedicareAdvantagePlanActivity.this,MedicareAdvantagePlanFilterActivity.class);
            startActivity(intent);
        }
    }
}
