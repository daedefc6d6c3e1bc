/*
 * Shows an information screen for the prescription drug card. Its title, HTML message and button
 * label come from a static ViewInfo that is set before the activity starts. The button opens
 * PrescriptionFilterActivity and the close icon finishes the screen. Like the other screens in the
 * flow, it also finishes when the BACK_TO_THE_MMQ_APP local broadcast arrives.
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

public class PrescriptionDrugCardActivity extends BaseActivity implements View.OnClickListener
{
    String planTitle;
    String planType;

    /**
     * Must be assigned before this activity is started; updateView reads it once in onCreate.
     */
    public static ViewInfo viewInfo;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicare_advantage_plan);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mLeftActionBarIcon = toolbar.findViewById(R.id.img_action_bar_close);
        mLeftActionBarIcon.setOnClickListener(this);

        findViewById(R.id.tv_get_started).setOnClickListener(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));

        updateView();
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void updateView() {
        // With no ViewInfo the layout keeps the texts from its XML, and the click handlers set in
        // onCreate stay in place.
        if(viewInfo == null) return;

        ((TextView)findViewById(R.id.action_bar_title)).setText(viewInfo.title);

        TextView message = (TextView)findViewById(R.id.message_label);
        // Html.fromHtml with a mode flag exists only from Android N onward; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            message.setText(Html.fromHtml(viewInfo.message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            message.setText(Html.fromHtml(viewInfo.message));
        }
        ((TextView)findViewById(R.id.tv_get_started)).setText(viewInfo.button_text);
    }


    Toolbar toolbar;
    private View mLeftActionBarIcon;

    @Override
    public void onClick(View v) {
        if(v == mLeftActionBarIcon)
            finish();
        else if(v.getId() ==  R.id.tv_get_started){
            startActivity(new Intent(this, PrescriptionFilterActivity.class));
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    RecyclerView listview;

    LinearLayout listviewLayout;
    LinearLayout startLayout;

}
