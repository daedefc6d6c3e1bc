/*
 * Lets the user search drugs by name, collect the picked drugs and attach them to a quote before
 * moving on to the plan list. show() stores the quote, county, zip and physician values in static
 * fields and starts the screen, and continueButtonSelected reads them back to pass along. A search
 * fills drugList through ApiService, and drugListUpdated turns the names into the dropdown.
 * Tapping a dropdown row adds a DrugItemView, tagged with that DrugInfo, to drug_layout. A local
 * broadcast named BACK_TO_THE_MMQ_APP closes the screen.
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

public class DrugListActivity extends BaseActivity implements DrugItemView.DrugItemViewDelegate {

    DrugSearchEditText  search_editor;
    /**
     * Static so show() can hand values to the new instance without intent extras; a later show()
     * call replaces them for any open instance too.
     */
    static String quote_id;
    static String county_id;
    static String zip_code;
    static List<Integer> physicians_added;
    public static void show(String quote_id,String county_id,String zip_code,List<Integer> physicians_added,Activity activity) {
        DrugListActivity.quote_id = quote_id;
        DrugListActivity.county_id = county_id;
        DrugListActivity.zip_code = zip_code;
        DrugListActivity.physicians_added = physicians_added;
        activity.startActivity(new Intent(activity, DrugListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_list);

        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.img_action_bar_close).setOnClickListener(this);

        search_editor = (DrugSearchEditText)findViewById(R.id.search_editor);
        search_editor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Dropdown rows are built from drugList in the same order, so row pos maps to
                // drugList.get(pos). With results [A, B], tapping the second row adds B.
                DrugInfo drugInfo = drugList.get(pos);
                addDrug(drugInfo);
            }
        });
        search_editor.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        search_editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key-down runs the search and is consumed; other keys pass through.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchButtonSelected();
                    return true;
                }
                return false;
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver is held only while the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Results of the last search; null while a search is running or after a failed one.
     */
    List<DrugInfo> drugList;

    /**
     * A null or empty result leaves the cleared field with no dropdown.
     */
    void drugListUpdated() {
        if (drugList == null) {
            return;
        }
        if (drugList.size() == 0) {
            return;
        }

        ArrayList<String> list = new ArrayList<String>();
        for (DrugInfo drugInfo : drugList) {
            list.add(drugInfo.DrugName);
        }

        ArrayAdapter<String> da = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        search_editor.setAdapter(da);
        search_editor.showDropDown();
    }

    void addDrug(DrugInfo drugInfo) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.drug_layout);

        // Each child is a DrugItemView tagged with its DrugInfo, since addDrug adds every row
        // here. A drug whose DrugID equals one already listed is ignored.
        int count = layout.getChildCount();
        //check duplicated.
        for (int i=0;i<count;i++) {
            DrugItemView drugView = (DrugItemView)layout.getChildAt(i);
            if (((DrugInfo)drugView.getTag()).DrugID.equals(drugInfo.DrugID)) {
                return;
            }
        }

        // The row is inflated without a parent and then added at the end. Setting delegate lets
        // its remove button call DrugItemView_removeButtonSelected.
        DrugItemView drugItemView = (DrugItemView)LayoutInflater.from(this).inflate(R.layout.view_drug_item, null);
        drugItemView.init();
        drugItemView.setTag(drugInfo);
        drugItemView.nameLabel.setText(drugInfo.DrugName);
        drugItemView.delegate = this;
        layout.addView(drugItemView);

    }

    @Override
    public void DrugItemView_removeButtonSelected(DrugItemView drugView) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.drug_layout);
        layout.removeView(drugView);
    }

    void searchButtonSelected() {
        String keywords = search_editor.getText().toString();
        if (TextUtils.isEmpty(keywords)) return;

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_editor.getWindowToken(), 0);

        // Old results are cleared first so the dropdown can't offer rows from the previous search
        // while the new one runs.
        drugList = null;
        search_editor.setAdapter(null);
        search_editor.dismissDropDown();

        showDialogProgress(true);
        // The callback hides the progress dialog in both outcomes.
        ApiService.searchAdvantageDrug(LogInFragment.getTokenPref(this), keywords, new ApiService.APICallback<List<DrugInfo>>() {
            @Override
            public void callback(List<DrugInfo> response, String error_code, String message) {
                showDialogProgress(false);

                // On failure the response is null. drugListUpdated then shows nothing and the
                // message is displayed instead.
                DrugListActivity.this.drugList = response;
                if (response == null) {
                    UIUtil.showMessage(DrugListActivity.this, message, "Okay");
                }

                drugListUpdated();
            }
        });

    }

    void continueButtonSelected() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.drug_layout);
        // Continue needs at least one drug row.
        int drugNumber = layout.getChildCount();
        if (drugNumber == 0) {
            Toast.makeText(this, "Please add drug(s).", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> drugIds = new ArrayList<String>();
        ArrayList<String> drugNames = new ArrayList<String>();
        // Ids and names are collected in row order, so index i of both lists describes the same
        // drug.
        for (int i=0;i<drugNumber; i++) {
            DrugItemView drugItemView = (DrugItemView)layout.getChildAt(i);
            DrugInfo drugInfo = (DrugInfo)drugItemView.getTag();
            drugIds.add(drugInfo.DrugID.toString());
            drugNames.add(drugInfo.DrugName);
        }

        showDialogProgress(true);
        // On success the returned integer list goes to PlanListActivity along with the values
        // show() stored.
        ApiService.addDrugs2Quote(LogInFragment.getTokenPref(this), quote_id, drugIds, drugNames, new ApiService.APICallback<List<Integer>>() {
            @Override
            public void callback(List<Integer> response, String error_code, String message) {
                showDialogProgress(false);
                if (response != null) {
                    PlanListActivity.show(quote_id, county_id, zip_code, physicians_added,
                            response, DrugListActivity.this);
                } else {
                    UIUtil.showMessage(DrugListActivity.this, message, "Okay");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.search_button) {
            searchButtonSelected();
        } else if (viewId==R.id.continue_button) {
            continueButtonSelected();
        } else if (viewId==R.id.img_action_bar_close) {
            this.finish();
        }
    }

    /**
     * Any BACK_TO_THE_MMQ_APP broadcast closes this screen; the intent's contents are not read.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
