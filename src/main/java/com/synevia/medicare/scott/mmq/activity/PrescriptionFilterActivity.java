/*
 * Collects age, state and county choices for a prescription drug card quote and submits them to
 * the server. On create it sets up the toolbar and hides the zip code field, then fetches profile
 * details whose questions fill the age and state spinners and label the county one. Picking a
 * state starts a second request for that state's counties. The chosen positions live in fields
 * where -1 means "not chosen", and the save button checks them before creating a quote and opening
 * the drug list with the returned quote id. A local "BACK_TO_THE_MMQ_APP" broadcast closes the
 * screen.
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

/**
 * Prescription Filter Activity
 */
public class PrescriptionFilterActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

  Toolbar toolbar;
  TextView titleView;
  EditText zipcodeEditor;
  Spinner ageSpinner, stateSpinner, countySpinner;
  /**
   * -1 marks a spinner with no usable choice; continueButtonSelected refuses to submit while any
   * of the three is -1.
   */
  int age_index = -1, state_index = -1, county_index = -1;
  /**
   * Counties for the selected state, in the same order as the county spinner's items, so
   * county_index indexes this list directly; null until the county request returns.
   */
  List<CityInfo> countyList;
  /**
   * Static, so it is shared by every instance of this activity rather than owned by one;
   * loadCountyData and continueButtonSelected read its questions.
   */
  static ViewInfo viewInfo;

  /**
   * Finishes this activity on any intent delivered for the action it is registered with in
   * onCreate.
   */
  private BroadcastReceiver mMessageReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          PrescriptionFilterActivity.this.finish();
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_medicare_advantage_plan_filter);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.findViewById(R.id.img_action_bar_close).setOnClickListener(this);
    titleView = (TextView) findViewById(R.id.action_bar_title);
    titleView.setText("Prescription Drug Card");

    findViewById(R.id.tv_save_filters).setOnClickListener(this);
    this.zipcodeEditor = (EditText) findViewById(R.id.et_zipcode);

    ageSpinner = (Spinner) findViewById(R.id.age_spinner);
    stateSpinner = (Spinner) findViewById(R.id.state_spinner);
    countySpinner = (Spinner) findViewById(R.id.county_spinner);
    ageSpinner.setOnItemSelectedListener(this);
    stateSpinner.setOnItemSelectedListener(this);
    countySpinner.setOnItemSelectedListener(this);
    findViewById(R.id.zip_label).setVisibility(View.GONE);
    zipcodeEditor.setVisibility(View.GONE);

    loadFilterData();
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
  }

  @Override
  public void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    super.onDestroy();
  }

  private void loadFilterData() {
    showDialogProgress(true);
    ApiService.getPrescriptionDrugCardProfileDetails(
        LogInFragment.getTokenPref(this),
        new ApiService.APICallback<ViewInfo>() {
          @Override
          public void callback(ViewInfo viewInfo, String code, String message) {
            showDialogProgress(false);
            // Stored even when null; updateSpinners then returns early, leaving the spinners empty
            // and age_index at -1, so saving shows "Age is empty".
            PrescriptionFilterActivity.viewInfo = viewInfo;
            updateSpinners();
          }
        });
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.img_action_bar_close) {
      finish();
    } else if (view.getId() == R.id.tv_save_filters) {
      continueButtonSelected();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The spinner is identified by comparing references, so each listener call updates only that
    // spinner's index.
    if (parent == ageSpinner) {
      age_index = position;
    } else if (parent == stateSpinner) {
      state_index = position;
      // Every state change, including the first selection after the adapter is set, drops the
      // current county choice and fetches fresh counties.
      loadCountyData();
    } else if (parent == countySpinner) {
      county_index = position;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {}

  void updateSpinners() {
    if (viewInfo == null) return;
    TextView messageLabel = (TextView) findViewById(R.id.message_label);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      messageLabel.setText(Html.fromHtml(viewInfo.message, Html.FROM_HTML_MODE_LEGACY));
    } else {
      messageLabel.setText(Html.fromHtml(viewInfo.message));
    }

    // The questions are read by position: 0 is age, 1 is state, 2 is county, and a list shorter
    // than three throws here.
    if (viewInfo.questions == null) return;

    {
      ViewQuestionInfo ageInfo = viewInfo.questions.get(0);
      TextView lb = (TextView) findViewById(R.id.age_label);
      lb.setText(ageInfo.question);
      // Position 0 matches the spinner's initial selection, so age counts as chosen before any
      // listener call; setSelection below can move it through onItemSelected.
      age_index = 0;
      ageSpinner.setAdapter(
          new ArrayAdapter<>(this, R.layout.spinner_common_textview, ageInfo.getTextList()));
      // A default is applied only when def_val is non-empty, mapped to a spinner position by
      // getIndex.
      if (!TextUtils.isEmpty(ageInfo.def_val))
        ageSpinner.setSelection(ageInfo.getIndex(ageInfo.def_val));
    }

    {
      ViewQuestionInfo stateInfo = viewInfo.questions.get(1);
      TextView lb = (TextView) findViewById(R.id.state_label);
      lb.setText(stateInfo.question);
      state_index = 0;
      stateSpinner.setAdapter(
          new ArrayAdapter<>(this, R.layout.spinner_common_textview, stateInfo.getTextList()));
      if (!TextUtils.isEmpty(stateInfo.def_val))
        stateSpinner.setSelection(stateInfo.getIndex(stateInfo.def_val));
    }

    {
      // The county question supplies only the label; its options come from loadCountyData once a
      // state is selected.
      ViewQuestionInfo countyInfo = viewInfo.questions.get(2);
      TextView lb = (TextView) findViewById(R.id.county_label);
      lb.setText(countyInfo.question);
    }
  }

  void loadCountyData() {
    // Cleared before the request so a save pressed while counties are loading is rejected with
    // "County is empty" instead of using the previous state's list.
    county_index = -1;
    countyList = null;
    // State selections only happen after updateSpinners has filled the state spinner, so viewInfo
    // and its questions are loaded by then.
    ViewQuestionInfo stateInfo = viewInfo.questions.get(1);
    showDialogProgress(true);
    ApiService.getCountyFipsByState(
        LogInFragment.getTokenPref(this),
        stateInfo.getKey(state_index),
        new ApiService.APICallback<List<CityInfo>>() {
          @Override
          public void callback(List<CityInfo> cityList, String code, String message) {
            showDialogProgress(false);
            // A failed request gives a null list, which is shown as an empty one.
            countyList = cityList != null ? cityList : new ArrayList<CityInfo>();
            updateCountySpinner();
          }
        });
  }

  void updateCountySpinner() {
    List<String> textList = new ArrayList<>();
    for (CityInfo cityInfo : countyList) {
      textList.add(cityInfo.county);
    }
    // With counties, for example three of them, the first one (index 0) is preselected; an empty
    // list leaves county_index at -1 so saving is refused.
    if (textList.size() > 0) county_index = 0;
    countySpinner.setAdapter(
        new ArrayAdapter<>(this, R.layout.spinner_common_textview, textList));
  }

  void continueButtonSelected() {
    if (age_index == -1) {
      Toast.makeText(this, "Age is empty", Toast.LENGTH_SHORT).show();
      return;
    }
    if (state_index == -1) {
      Toast.makeText(this, "State is empty", Toast.LENGTH_SHORT).show();
      return;
    }
    if (county_index == -1) {
      Toast.makeText(this, "County is empty", Toast.LENGTH_SHORT).show();
      return;
    }

    // The zip field is hidden in onCreate, but whatever text it holds is still sent with the
    // quote.
    final String zipcode = zipcodeEditor.getText().toString();
    // Spinner positions are turned into request values: the age and state keys come from the
    // question at the same position, and fips comes from the county at county_index.
    String age = viewInfo.questions.get(0).getKey(age_index);
    String state = viewInfo.questions.get(1).getKey(state_index);
    final String fips = countyList.get(county_index).fips;

    showDialogProgress(true);
    ApiService.createPrescriptionDrugCardQuote(
        LogInFragment.getTokenPref(this),
        age,
        state,
        fips,
        zipcode,
        new ApiService.APICallback<Integer>() {
          @Override
          public void callback(Integer quoteId, String code, String message) {
            showDialogProgress(false);
            // A null quote id means the request failed; the server message is shown, or a fixed
            // fallback when there is none.
            if (quoteId != null) {
              // Opens the drug list for the new quote with an empty starting list of drugs,
              // passing the same fips and zip that were sent.
              PrescriptionDrugListActivity.show(
                  quoteId.toString(), fips, zipcode, new ArrayList<>(), PrescriptionFilterActivity.this);
            } else {
              Toast.makeText(
                      PrescriptionFilterActivity.this,
                      message != null ? message : "Cannot load data.",
                      Toast.LENGTH_SHORT)
                  .show();
            }
          }
        });
  }
}
