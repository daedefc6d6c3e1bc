/*
 * Builds the list of prescription drugs for a prescription drug card quote and sends it to the
 * server. Quote and location values arrive through static fields set by show(). The search field
 * or the Enter key triggers a server search, and the results fill a dropdown whose positions match
 * drugList. Picking a result adds a DrugItemView row to drug_layout, and each row stores its
 * DrugInfo as the view tag. Apply sends the ids and names of all rows. On success it fetches the
 * first card question and hands it, with the quote id, to PrescriptionQuestionActivity through
 * static fields.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AdvPlanQueryInfo;
import com.alex.model.DrugInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.view.DrugItemView;
import com.synevia.medicare.scott.mmq.view.DrugSearchEditText;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionDrugListActivity extends BaseActivity implements DrugItemView.DrugItemViewDelegate
{
    /**
     * Written by show() just before the activity starts and shared by all instances, so a later
     * show() replaces them.
     */
    static String quote_id;
    static String county_id;
    static String zip_code;
    static List<Integer> physicians_added;

    public static void show(String quote_id, String county_id
            , String zip_code
            , List<Integer> physicians_added
            , Activity activity) {
        PrescriptionDrugListActivity.quote_id = quote_id;
        PrescriptionDrugListActivity.county_id = county_id;
        PrescriptionDrugListActivity.zip_code = zip_code;
        PrescriptionDrugListActivity.physicians_added = physicians_added;

        Intent intent = new Intent(activity, PrescriptionDrugListActivity.class);
        activity.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_list);

        ((TextView)findViewById(R.id.action_bar_title)).setText("Prescription Drug Card");

        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.img_action_bar_close).setOnClickListener(this);

        ((TextView)findViewById(R.id.continue_button)).setText("Apply");

        search_editor = (DrugSearchEditText)findViewById(R.id.search_editor);
        search_editor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The dropdown adapter is built from drugList in the same order, so the clicked
                // position indexes drugList directly.
                DrugInfo selectedItem = drugList.get(position);
                addDrug(selectedItem);
            }
        });

        // The key listener catches the hardware or IME Enter key going down and runs the same
        // search as the search button. It consumes only that event.
        search_editor.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        search_editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchButtonSelected();
                    return true;
                }
                return false;
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    DrugSearchEditText search_editor;
    List<DrugInfo> drugList;

    /**
     * A failed or empty search leaves the dropdown cleared, because searchButtonSelected already
     * removed the old adapter; otherwise the drug names are shown in result order.
     */
    void drugListUpdated() {
        if(drugList == null) return;
        if(drugList.size() == 0) return;

        List<String> names = new ArrayList<>();
        for(DrugInfo item : drugList) {
            names.add(item.DrugName);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
        search_editor.setAdapter(adapter);
        search_editor.showDropDown();
    }

    /**
     * Duplicates are skipped by comparing DrugID with each existing row's tag, so choosing the
     * same drug twice adds only one row. Every child must carry a DrugInfo tag for this check.
     */
    void addDrug(DrugInfo item) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.drug_layout);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i ++) {
            DrugItemView view = (DrugItemView)layout.getChildAt(i);
            if(((DrugInfo)view.getTag()).DrugID.equals(item.DrugID))
                return;
        }

        DrugItemView view = (DrugItemView)LayoutInflater.from(this).inflate(R.layout.view_drug_item, null);
        view.init();
        view.setTag(item);
        view.nameLabel.setText(item.DrugName);
        view.delegate = this;
        layout.addView(view);
    }

    /**
     * Blank input is ignored without a request or a message.
     */
    void searchButtonSelected() {
        String drug_name = search_editor.getText().toString();
        if(TextUtils.isEmpty(drug_name))
            return;

        InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(search_editor.getWindowToken(), 0);
        // Old results are cleared before the request, so a click arriving before the new data
        // cannot index a stale list.
        drugList = null;
        search_editor.setAdapter(null);
        search_editor.dismissDropDown();

        showDialogProgress(true);
        ApiService.searchAdvantageDrug(LogInFragment.getTokenPref(this), drug_name, new ApiService.APICallback<List<DrugInfo>>() {
            @Override
            public void callback(List<DrugInfo> data, String error_name, String error_message) {
                showDialogProgress(false);

                // drugList takes the response even when it is null, so a failed search leaves
                // nothing to select.
                drugList = data;
                if(data == null)
                    UIUtil.showMessage(PrescriptionDrugListActivity.this, error_message, "Okay");
                drugListUpdated();
            }
        });
    }

    void continueButtonSelected() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.drug_layout);
        int count = layout.getChildCount();
        // At least one drug row is required before anything is sent.
        if(count == 0) {
            Toast.makeText(this, "Please add drug(s).", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < count; i ++) {
            DrugItemView view = (DrugItemView)layout.getChildAt(i);
            DrugInfo drug = (DrugInfo)view.getTag();

            // Index i in ids and names refers to the same row; ids are sent as the string form of
            // DrugID.
            ids.add(drug.DrugID.toString());
            names.add(drug.DrugName);
        }

        showDialogProgress(true);
        ApiService.addDrugsToPdpQuote(LogInFragment.getTokenPref(this), quote_id, ids, names, new ApiService.APICallback<List<Integer>>() {
            @Override
            public void callback(List<Integer> data, String error_name, String error_message) {
                showDialogProgress(false);
                if(data != null) {
                    // The progress dialog is hidden here and again in the question callback, so
                    // the screen has no progress indicator while the question loads.
                    showQuestionView();
                } else {
                    UIUtil.showMessage(PrescriptionDrugListActivity.this, error_message, "Okay");
                }
            }
        });
    }

    void showQuestionView() {
        // PrescriptionQuestionActivity reads top_question and quote_id from its static fields, so
        // both are set before it starts.
        ApiService.getPrescriptionDrugCardQuestion(LogInFragment.getTokenPref(this), quote_id, null, new ApiService.APICallback<AdvPlanQueryInfo>() {
            @Override
            public void callback(AdvPlanQueryInfo top_question, String error_name, String error_message) {
                showDialogProgress(false);
                if(top_question != null) {
                    PrescriptionQuestionActivity.top_question = top_question;
                    PrescriptionQuestionActivity.quote_id = quote_id;
                    Intent intent = new Intent(PrescriptionDrugListActivity.this, PrescriptionQuestionActivity.class);
                    startActivity(intent);
                } else {
                    UIUtil.showMessage(PrescriptionDrugListActivity.this, error_message, "Okay");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.search_button) {
            searchButtonSelected();
        } else if (id == R.id.continue_button) {
            continueButtonSelected();
        } else if (id == R.id.img_action_bar_close) {
            finish();
        }
    }

    @Override
    public void DrugItemView_removeButtonSelected(DrugItemView view) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.drug_layout);
        // Any row can be removed, including the last one; continue then refuses to submit an empty
        // list.
        layout.removeView(view);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { finish(); }
    };
}
