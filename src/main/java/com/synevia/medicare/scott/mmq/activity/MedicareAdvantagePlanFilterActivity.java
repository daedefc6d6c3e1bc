/*
 * Collects an age, state, county and five-digit zip code, then requests a Medicare Advantage quote
 * and opens the physician list with the returned id. On create it fetches the profile view with
 * the stored auth token, and the reply fills the title, the HTML message, the labels and the age
 * and state spinners from questions 0 to 3. Each state selection resets the county choice and
 * fetches that state's counties. Their names fill the county spinner, while countyList keeps their
 * fips codes in the same order. The three index fields start at -1 and record the spinner choices
 * that the save button checks before building the request.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.common.utils.netutil.ApiService;
import com.alex.model.CityInfo;
import com.alex.model.ViewInfo;
import com.alex.model.ViewQuestionInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import java.util.ArrayList;
import java.util.List;

public class MedicareAdvantagePlanFilterActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Held statically, so the last fetched view is shared by every instance of this screen;
     * updateSpinners, loadCountyData and the save path all read its questions by fixed position.
     */
    static ViewInfo viewInfo = null;
    Toolbar toolbar;
    Spinner ageSpinner;
    Spinner stateSpinner;
    Spinner countySpinner;
    EditText zipcodeEditor;
    /**
     * Positions chosen in the age, state and county spinners; -1 means no choice yet, which
     * continueButtonSelected reports as an empty field.
     */
    int age_index = -1;
    int state_index = -1;
    int county_index = -1;
    /**
     * Counties of the selected state in spinner order, so county_index picks the fips sent with
     * the quote; null while a fetch is pending or after a failed one.
     */
    List<CityInfo> countyList;

    /**
     * Closes this screen whenever a local broadcast with action "BACK_TO_THE_MMQ_APP" arrives,
     * registered at the end of onCreate.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the local broadcast manager from keeping a
        // reference to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicare_advantage_plan_filter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.findViewById(R.id.img_action_bar_close).setOnClickListener(this);

        findViewById(R.id.tv_save_filters).setOnClickListener(this);

        zipcodeEditor = (EditText)findViewById(R.id.et_zipcode);
        ageSpinner = (Spinner)findViewById(R.id.age_spinner);
        stateSpinner = (Spinner)findViewById(R.id.state_spinner);
        countySpinner = (Spinner)findViewById(R.id.county_spinner);

        ageSpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        countySpinner.setOnItemSelectedListener(this);

        loadFilterData();

        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "BACK_TO_THE_MMQ_APP".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }

    /**
     * The progress dialog stays up until the callback; a null result leaves the form unfilled,
     * because updateSpinners returns early on a null view.
     */
    private void loadFilterData() {
        showDialogProgress(true);

        String auth_token = LogInFragment.getTokenPref(this);
        ApiService.getMedicareAdvantageUserProfileDetails(auth_token, new ApiService.APICallback<ViewInfo>() {
            @Override
            public void callback(ViewInfo resultObj, String error, String message) {
                showDialogProgress(false);
                viewInfo = resultObj;
                updateSpinners();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_action_bar_close) {
            finish();
        }
        else if(v.getId() == R.id.tv_save_filters) {
            continueButtonSelected();
        }
    }

    /**
     * Expects the questions in a fixed order: 0 age, 1 state, 2 county, 3 zip code. Questions 2
     * and 3 only supply label text here; the county options come from loadCountyData.
     */
    void updateSpinners() {
        TextView action_label = (TextView)findViewById(R.id.action_bar_title);
        if(viewInfo == null)
            return;
        action_label.setText(viewInfo.title);

        TextView message_label = (TextView)findViewById(R.id.message_label);
        // From Android N the form with a mode flag is used; older versions have only the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message_label.setText(Html.fromHtml(viewInfo.message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            message_label.setText(Html.fromHtml(viewInfo.message));
        }

        if(viewInfo.questions == null)
            return;

        // get age
        ViewQuestionInfo dobInfo = viewInfo.questions.get(0);

        TextView dobLabel = (TextView)findViewById(R.id.age_label);
        dobLabel.setText(dobInfo.question);

        // Set to 0 because the spinner shows its first item at once, so a choice exists before any
        // selection callback; setSelection then moves to the default value's position when one is
        // given.
        age_index = 0;
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(this, R.layout.spinner_common_textview, dobInfo.getTextList());
        ageSpinner.setAdapter(spinnerArrayAdapter);
        if(!TextUtils.isEmpty(dobInfo.def_val))
            ageSpinner.setSelection(dobInfo.getIndex(dobInfo.def_val));

        // get state
        ViewQuestionInfo stateInfo = viewInfo.questions.get(1);

        TextView stateLabel = (TextView)findViewById(R.id.state_label);
        stateLabel.setText(stateInfo.question);

        // As with age, the first state counts as chosen; the key at state_index is what
        // loadCountyData sends to fetch counties.
        state_index = 0;
        ArrayAdapter<String> stateArrayAdapter = new ArrayAdapter(this, R.layout.spinner_common_textview, stateInfo.getTextList());
        stateSpinner.setAdapter(stateArrayAdapter);

        if(!TextUtils.isEmpty(stateInfo.def_val))
            stateSpinner.setSelection(stateInfo.getIndex(stateInfo.def_val));


        // get county
        ViewQuestionInfo countyInfo = viewInfo.questions.get(2);

        TextView countyLabel = (TextView)findViewById(R.id.county_label);
        countyLabel.setText(countyInfo.question);

        // get zip code
        ViewQuestionInfo zipcodeInfo = viewInfo.questions.get(3);

        TextView zipcodeLabel = (TextView)findViewById(R.id.zip_label);
        zipcodeLabel.setText(zipcodeInfo.question);
    }

    /**
     * Clearing county_index and countyList first means a save pressed while this request runs
     * stops with "County is empty", rather than pairing the new state with a county fips from the
     * old one.
     */
    void loadCountyData() {
        county_index = -1;
        countyList = null;

        ViewQuestionInfo stateInfo = viewInfo.questions.get(1);

        showDialogProgress(true);

        String auth_token = LogInFragment.getTokenPref(this);
        ApiService.getCountyFipsByState(auth_token, stateInfo.getKey(state_index), new ApiService.APICallback<List<CityInfo>>() {
            @Override
            public void callback(List<CityInfo> resultObj, String error, String message) {
                showDialogProgress(false);
                countyList = resultObj;

                updateCountySpinner();
            }
        });
    }

    /**
     * A null or empty result gives an empty spinner and leaves county_index at -1, so saving is
     * blocked until a state with counties is chosen.
     */
    void updateCountySpinner() {
        List<String> county_list = new ArrayList<>();
        if (countyList != null) {
            for(CityInfo info: countyList) {
                county_list.add(info.county);
            }
        }

        if (county_list.size() > 0)
            county_index = 0;
        ArrayAdapter<String> countyArrayAdapter = new ArrayAdapter(this, R.layout.spinner_common_textview, county_list);
        countySpinner.setAdapter(countyArrayAdapter);


    }

    /**
     * A state change starts a new county fetch; age and county selections only record the position
     * for continueButtonSelected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent == ageSpinner) {
            age_index = position;
        }
        else if(parent == stateSpinner) {
            state_index = position;
            loadCountyData();
        }
        else if(parent == countySpinner) {
            county_index = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The checks run in order and the first failure shows its toast and stops, so nothing is sent
     * until age, state, county and zip code all pass.
     */
    void continueButtonSelected() {
        if(age_index == -1) {
            Toast.makeText(this, "Age is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        if(state_index == -1) {
            Toast.makeText(this, "State is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        if(county_index == -1) {
            Toast.makeText(this, "County is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        String str_zip = zipcodeEditor.getText().toString();
        if(str_zip.isEmpty()) {
            Toast.makeText(this, "Zip code is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // matches tests the whole string: "02134" passes, while "2134" and "02134-1234" fail.
        if(!str_zip.matches("[0-9][0-9][0-9][0-9][0-9]")) {
            Toast.makeText(this, "Zip code is invalid", Toast.LENGTH_SHORT).show();
            return;
        }


        // Keys, not the displayed texts, go to the server; each spinner position maps back through
        // getKey of the same question, and the county position picks the fips from countyList.
        String age = viewInfo.questions.get(0).getKey(age_index);
        String state = viewInfo.questions.get(1).getKey(state_index);
        String fips = countyList.get(county_index).fips;

        final String auth_token = LogInFragment.getTokenPref(this);

        showDialogProgress(true);
        ApiService.createMedicareAdvantageQuote(auth_token, age, state, fips, str_zip, new ApiService.APICallback<Integer>() {
            @Override
            public void callback(Integer resultObj, String error, String message) {
                showDialogProgress(false);
                // A non-null result is the quote id, passed as a string with fips and zip to the
                // physician list; otherwise the server message is shown, or "Cannot load data."
                // when there is none.
                if(resultObj != null) {
                    // show physician list
                    PhysicianListActivity.show(resultObj.toString(), fips, str_zip,MedicareAdvantagePlanFilterActivity.this);
                }
                else {
                    Toast.makeText(MedicareAdvantagePlanFilterActivity.this, message == null?"Cannot load data.":message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
