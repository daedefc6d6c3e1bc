/*
 * Lets the user search drugs by name, pick results from a dropdown and collect them as removable
 * rows before continuing. show() stores the chosen filters in static fields and starts the screen.
 * A search clears the dropdown and calls the API, and the callback stores the results in drugList,
 * which drugListUpdated turns into dropdown names. Picking an entry indexes drugList by position,
 * so the dropdown and drugList must stay in the same order. A local broadcast closes the screen,
 * and onDestroy unregisters it and clears the parent reference.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.DrugInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.view.DrugItemView;
import com.synevia.medicare.scott.mmq.view.DrugSearchEditText;

import java.util.ArrayList;
import java.util.List;

public class MedicareShopDrugListActivity extends BaseActivity implements DrugItemView.DrugItemViewDelegate {

    // stores the chosen filters and opens this screen
    public static void show(String zip_code, String age, String gender, String tobacco, String plan, MedicareShopFilterActivity parentActivity) {
        // These are static fields, so they are shared by every instance and outlive it; a second
        // call to show overwrites the values the previous screen used.
        MedicareShopDrugListActivity.zip_code = zip_code;
        MedicareShopDrugListActivity.age = age;
        MedicareShopDrugListActivity.gender = gender;
        MedicareShopDrugListActivity.tobacco = tobacco;
        MedicareShopDrugListActivity.plan = plan;
        MedicareShopDrugListActivity.parentActivity = parentActivity;
        parentActivity.startActivity(new Intent(parentActivity, MedicareShopDrugListActivity.class));
    }

    /**
     * Holds the filter screen that opened this one; it is cleared in onDestroy so the static field
     * does not keep that activity alive.
     */
    static MedicareShopFilterActivity parentActivity;
    static String zip_code;
    static String age;
    static String gender;
    static String tobacco;
    static String plan;


    DrugSearchEditText search_editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_list);

        // All three buttons route to onClick below, which dispatches on the view id.
        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.img_action_bar_close).setOnClickListener(this);

        search_editor = (DrugSearchEditText)findViewById(R.id.search_editor);
        search_editor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes drugList directly. This works because drugListUpdated
                // builds the adapter names in drugList order, so entry 1 in the dropdown is
                // drugList.get(1).
                DrugInfo drugInfo = drugList.get(position);
                addDrug(drugInfo);
            }
        });
        search_editor.setImeActionLabel("Search",KeyEvent.KEYCODE_ENTER);
        search_editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one Enter press starts one search rather than
                // one on key down and another on key up; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    searchButtonSelected();
                    return true;
                }
                return false;
            }
        });

        // listen for the "back to app" broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would still call finish on
        // a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        parentActivity = null;
        super.onDestroy();
    }

    // closes this screen when the "back to app" broadcast arrives
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    List<DrugInfo> drugList;
    /**
     * A null or empty result returns early, leaving the adapter that the search cleared, so no
     * dropdown appears.
     */
    void drugListUpdated() {
        if (null == drugList) return;
        if (drugList.size() == 0) {
            return;
        }

        // Names are copied in list order; a result of two drugs gives two dropdown rows whose
        // positions match drugList indexes 0 and 1.
        List<String> drugNameList = new ArrayList<>();
        for (DrugInfo drugInfo : drugList) {
            drugNameList.add(drugInfo.DrugName);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, drugNameList);

        search_editor.setAdapter(adapter);

        search_editor.showDropDown();
    }


    void addDrug(DrugInfo drugInfo) {

        LinearLayout drug_layout = findViewById(R.id.drug_layout);

        // check if exist
        int childCount = drug_layout.getChildCount();
        // Each row's tag holds its DrugInfo, and a row whose DrugID equals the new one stops the
        // add, so picking the same drug twice leaves one row. A row whose tag is not a DrugInfo
        // throws, the catch logs it, and the scan moves on to the next child.
        for (int i = 0; i < childCount; i++) {
            try {
                DrugInfo oldDrugInfo = (DrugInfo)drug_layout.getChildAt(i).getTag();
                if (oldDrugInfo.DrugID.equals(drugInfo.DrugID)) {
                    return; // duplicate
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // generate subview
        DrugItemView drugItemView = (DrugItemView)LayoutInflater.from(this).inflate(R.layout.view_drug_item, null);
        drugItemView.init();
        // The tag is the only link from a row back to its drug; both the duplicate check and
        // continueButtonSelected read it back.
        drugItemView.setTag(drugInfo);
        drugItemView.nameLabel.setText(drugInfo.DrugName);
        // Lets the row's remove button call DrugItemView_removeButtonSelected on this activity.
        drugItemView.delegate = this;

        drug_layout.addView(drugItemView);

    }

    //======================
    // Button selection
    //----------------------
    void searchButtonSelected() {
        String searchName = this.search_editor.getText().toString();
        // Empty text starts no search and leaves the current dropdown as it is.
        if (TextUtils.isEmpty(searchName)) {
            return;
        }

        // close keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.search_editor.getWindowToken(), 0);

        // The old results and the adapter are dropped before the request, so a failed or empty
        // search leaves no stale entries for an item click to index.
        drugList = null;
        this.search_editor.setAdapter(null);
        this.search_editor.dismissDropDown();


        showDialogProgress(true);
        String token = LogInFragment.getTokenPref(this);
        ApiService.searchAdvantageDrug(token, searchName, new ApiService.APICallback<List<DrugInfo>>() {
            @Override
            public void callback(List<DrugInfo> result, String error_code, String msg) {
                // Runs whatever the outcome; a null result shows no dropdown but msg instead.
                showDialogProgress(false);
                // drugList is assigned before drugListUpdated reads it; on failure it is null, and
                // drugListUpdated returns at once.
                drugList = result;
                if (result == null) {
                    UIUtil.showMessage(MedicareShopDrugListActivity.this, msg, "Okay");
                }
                drugListUpdated();
            }
        });

    }

    void continueButtonSelected() {
        LinearLayout drug_layout = (LinearLayout)findViewById(R.id.drug_layout);
        int drugCount = drug_layout.getChildCount();

        // With no rows there is nothing to continue with, so a toast asks for at least one drug.
        if (drugCount == 0) {
            Toast.makeText(this, "Please add drug(s).", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> drugsids = new ArrayList<>();
        ArrayList<String> drugsnames = new ArrayList<>();

        // Ids and names are gathered in row order from each row's DrugInfo tag, so the two lists
        // line up index by index.
        for (int i = 0; i < drugCount; i++) {
            final DrugItemView drugItemView = (DrugItemView)drug_layout.getChildAt(i);
            DrugInfo drugInfo = (DrugInfo)drugItemView.getTag();
            drugsids.add(drugInfo.DrugID.toString());
            drugsnames.add(drugInfo.DrugName);
        }

        UIUtil.showHub(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            searchButtonSelected();
        }
        else if (v.getId() == R.id.continue_button) {
            continueButtonSelected();
        }
        else if (v.getId() == R.id.img_action_bar_close) {
            finish();
        }
    }

    //======================
    // subview delegate
    //----------------------
    @Override
    public void DrugItemView_removeButtonSelected(DrugItemView view) {
        LinearLayout drug_layout = (LinearLayout)findViewById(R.id.drug_layout);
        // Removing the row also drops it from the duplicate check and from continueButtonSelected,
        // because both read the children of drug_layout.
        drug_layout.removeView(view);
    }
}
