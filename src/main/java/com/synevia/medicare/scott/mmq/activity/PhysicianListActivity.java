/*
 * Collects one or more physicians (name, city, state, specialty) for a quote and sends them to the
 * server before moving on to the drug list. The screen always starts with one input row, and the
 * add button appends more rows to a single LinearLayout. Continue walks that layout, checks every
 * row and sends the values as four index-aligned lists. The ids the server returns are passed to
 * DrugListActivity together with the quote, county and zip values that show() stored. A local
 * broadcast named BACK_TO_THE_MMQ_APP closes the screen from elsewhere in the app.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.netutil.ApiService;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.view.PhysicianInputView;

import java.util.ArrayList;
import java.util.List;

public class PhysicianListActivity extends BaseActivity implements View.OnClickListener, PhysicianInputView.PhysicianInputViewDelegate
{
    /**
     * These values arrive through static fields set by show() rather than through Intent extras,
     * so all instances share them and every later call to show() overwrites them.
     */
    static String quote_id;
    static String county_id;
    static String zip_code;

    public static void show(String quote_id, String county_id
            , String zip_code
            , Activity activity) {
        PhysicianListActivity.quote_id = quote_id;
        PhysicianListActivity.county_id = county_id;
        PhysicianListActivity.zip_code = zip_code;

        Intent intent = new Intent(activity, PhysicianListActivity.class);
        activity.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physician_list);

        findViewById(R.id.add_new_physician).setOnClickListener(this);
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.img_action_bar_close).setOnClickListener(this);


        // Adds the first empty row so that the list never starts blank; continue relies on at
        // least one row existing.
        addPhysicianButtonSelected();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }


    /**
     * Inflates one PhysicianInputView, registers this activity as its delegate so its delete
     * button reaches PhysicianInputView_deleteButtonSelected, and appends it to the end of the
     * layout.
     */
    void addPhysicianButtonSelected() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.physician_layout);
        PhysicianInputView view = (PhysicianInputView)LayoutInflater.from(PhysicianListActivity.this).inflate(R.layout.view_physician_input, null);
        view.init();
        view.delegate = this;
        layout.addView(view);
    }

    /**
     * Every child of physician_layout is cast to PhysicianInputView, so the layout must hold only
     * rows added by addPhysicianButtonSelected. Index i in names, cities, states and specs always
     * refers to the same row.
     */
    void continueButtonSelected() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.physician_layout);
        int count = layout.getChildCount();

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> cities = new ArrayList<>();
        ArrayList<String> states = new ArrayList<>();
        ArrayList<String> specs = new ArrayList<>();

        for (int i = 0; i < count; i ++) {
            PhysicianInputView view = (PhysicianInputView)layout.getChildAt(i);
            String name = view.nameEditor.getText().toString();
            String city = view.cityEditor.getText().toString();
            String state = view.stateEditor.getText().toString();
            String spec = view.specEditor.getText().toString();

            // A single incomplete row stops the whole submission with a toast, and nothing is
            // sent; rows that were already read are discarded.
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(city) || TextUtils.isEmpty(state) || TextUtils.isEmpty(spec)) {
                Toast.makeText(this, "Please check empty fields.", Toast.LENGTH_SHORT).show();
                return;
            }

            names.add(name);
            cities.add(city);
            states.add(state);
            specs.add(spec);
        }

        showDialogProgress(true);
        // On success the list of integers returned by the server is forwarded as the added
        // physicians; a null result shows the server's error message and leaves the user on this
        // screen.
        ApiService.addPhysicians2Quote(LogInFragment.getTokenPref(this), quote_id, names, cities, states, specs, new ApiService.APICallback<List<Integer>>() {
            @Override
            public void callback(List<Integer> data, String error_name, String error_message) {
                showDialogProgress(false);
                if(data != null) {
                    DrugListActivity.show(quote_id, county_id, zip_code, data, PhysicianListActivity.this);
                } else {
                    UIUtil.showMessage(PhysicianListActivity.this, error_message, "Okay");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.add_new_physician) {
            addPhysicianButtonSelected();
        } else if (id == R.id.continue_button) {
            continueButtonSelected();
        } else if (id == R.id.img_action_bar_close) {
            finish();
        }
    }

    @Override
    public void PhysicianInputView_deleteButtonSelected(PhysicianInputView view) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.physician_layout);

        // Removal is refused when only one row is left, so at least one input row always stays on
        // screen.
        if(layout.getChildCount() > 1)
            layout.removeView(view);
    }

    /**
     * Lets another part of the app close this screen with a local broadcast; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { finish(); }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
