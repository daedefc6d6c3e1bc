/*
 * Collects Medicare quote filters (zip code, age, gender, tobacco, plan part) and customer contact
 * fields, then requests pricing and opens the results screen. Filter options come from a static
 * FilterInfo cached across instances. loadFilterData fetches it only when the cache lacks ages,
 * and then updateSpinners fills the spinners and resets their selection indexes. onItemSelected
 * records each spinner's position in an index field, and the two video spinners open a video when
 * a position above 0 is picked. saveFiltersButtonSelected validates the indexes and fields, maps
 * them back to FilterInfo values, and on a non-empty pricing result starts MedicareShopActivity
 * and finishes.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.FilterInfo;
import com.alex.model.MedicareShopInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicareShopFilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "MedicareShopFilterActiv";
    public interface Delegate {
        void onSaveFiltersResult(List<MedicareShopInfo> medicareInfoList, String plan_type, String plan_title, String zip_code, String age, String gender, String tobacco, String plan, String customer_email, String customer_phone, String customer_name);
    }

    /**
     * Static cache shared by every instance. It is set from the API result, which may be null, and
     * in that case updateSpinners does nothing.
     */
    static FilterInfo filterInfo;

    Toolbar toolbar;

    LinearLayout li_filter;
    LinearLayout li_info;
    EditText zipcodeEditor;
    Spinner ageSpinner;
    Spinner genderSpinner;
    Spinner tobaccoSpinner;
    Spinner partsSpinner;
    Spinner videoSpinner1;
    Spinner videoSpinner2;
    EditText et_email, et_phone, et_name;

    /**
     * -1 means the options for that spinner never loaded, and saveFiltersButtonSelected rejects
     * the save. updateSpinners sets an index to 0 once its list exists.
     */
    int age_index = -1;
    int gender_index = -1;
    int tobacco_index = -1;
    int parts_index = -1;
    /**
     * -2 is a value no position can have, so the first selection callback, at position 0, is
     * recorded as a change. Position 0 never opens a video.
     */
    int video1_index = -2;
    int video2_index = -2;
    /**
     * Static, so it is shared across instances; getMedicarePricing finishes only when it is set.
     */
    public static Delegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicare_shop_filter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.img_action_bar_close).setOnClickListener(this);
        findViewById(R.id.tv_save_filters).setOnClickListener(this);

        zipcodeEditor = (EditText)findViewById(R.id.et_zipcode);
        ageSpinner = (Spinner)findViewById(R.id.age_spinner);
        genderSpinner = (Spinner)findViewById(R.id.gender_spinner);
        tobaccoSpinner = (Spinner)findViewById(R.id.tobacco_spinner);
        partsSpinner = (Spinner)findViewById(R.id.parttype_spinner);
        videoSpinner1 = (Spinner)findViewById(R.id.video1_spinner);
        videoSpinner2 = (Spinner)findViewById(R.id.video2_spinner);

        ageSpinner.setOnItemSelectedListener(this);
        genderSpinner.setOnItemSelectedListener(this);
        tobaccoSpinner.setOnItemSelectedListener(this);
        partsSpinner.setOnItemSelectedListener(this);
        videoSpinner1.setOnItemSelectedListener(this);
        videoSpinner2.setOnItemSelectedListener(this);

        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        // The watcher is attached before updateView sets the saved phone, so that setText also
        // goes through it. A formatted number such as "(555) 123-4567" has 14 characters and
        // matches none of the watcher's length cases, so nothing is inserted.
        et_phone.addTextChangedListener(new MyPhoneTextWatcher());
        et_name = findViewById(R.id.et_name);
        li_filter = findViewById(R.id.li_filter);
        li_info = findViewById(R.id.li_info);

        updateView();
        loadFilterData();
    }

    private void updateView(){
        try{
            String my_email = LogInFragment.getMyEmail(this);
            String my_phone = LogInFragment.getMyPhone(this);
            String my_name = LogInFragment.getMyName(this);

            et_email.setText(my_email);
            if (!TextUtils.isEmpty(my_phone)){
                PhoneNumberUtils.formatNumber(my_phone);
                // Rewrites only the first run of ten digits. For example, "5551234567" becomes
                // "(555) 123-4567", and a number without ten consecutive digits is left unchanged.
                my_phone = String.valueOf(my_phone).replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "($1) $2-$3");
            }

            et_phone.setText(my_phone);
            et_name.setText(my_name);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadFilterData() {
        // The presence of ages is the test for a usable cache; otherwise the options are fetched
        // again.
        if (filterInfo != null && filterInfo.age != null) {
            updateSpinners();
        }
        else {
            UIUtil.showHub(this);
            String token = LogInFragment.getTokenPref(this);
            ApiService.getMedicareFilters(token, new ApiService.APICallback<FilterInfo>() {
                @Override
                public void callback(FilterInfo result, String error_code, String msg) {
                    // The hub is hidden and the result stored even when the request failed; a null
                    // result leaves the spinners empty and the indexes at -1.
                    UIUtil.hideHub();
                    filterInfo = result;
                    updateSpinners();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_action_bar_close) {
            finish();
        } else if (v.getId() == R.id.tv_save_filters) {
            saveFiltersButtonSelected();
        }
    }


    void updateSpinners() {
        if (null == filterInfo) return;
        // age
        if (filterInfo.age != null) {
            // The spinner shows its first entry as selected, so index 0 matches the screen until
            // onItemSelected reports a change.
            age_index = 0;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_common_textview, filterInfo.getAgeTextList());
            ageSpinner.setAdapter(adapter);
        }

        // tobacco
        if (filterInfo.tobacco != null) {
            tobacco_index = 0;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_common_textview, filterInfo.getTobaccoTextList());
            tobaccoSpinner.setAdapter(adapter);
        }

        // gender
        if (filterInfo.gender != null) {
            gender_index = 0;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_common_textview, filterInfo.getGenderTextList());
            genderSpinner.setAdapter(adapter);
        }

        // parts , set default value = plan g
        if (filterInfo.parts != null) {
            parts_index = 0;
            List<String> part_list = filterInfo.getPartsTextList();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_common_textview, part_list);
            partsSpinner.setAdapter(adapter);
            // Preselects the entry labelled exactly "Plan G". If there is none, parts_index stays
            // 0, the first part.
            for (int i = 0; i < part_list.size(); i++){
                String toCompare = part_list.get(i);
                if (TextUtils.equals(toCompare, "Plan G")){
                    parts_index = i;
                    partsSpinner.setSelection(i);
                    break;
                }
            }
        }

        // video 1
        if (filterInfo.videos1 != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_common_textview, filterInfo.getVideo1TextList());
            videoSpinner1.setAdapter(adapter);
        }

        // video 2
        if (filterInfo.videos2 != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_common_textview, filterInfo.getVideo2TextList());
            videoSpinner2.setAdapter(adapter);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == videoSpinner1) {
            // Skips the callback when the position is unchanged, so the same video is not opened
            // again. Position 0 is not a video; position 2 opens videos1.get(1).
            if ( position != video1_index) {
                video1_index = position;

                if (video1_index > 0) {
                    AlexVideoDetailActivity.showVideo(this, filterInfo.videos1.get(position-1).video);
                }
            }
        } else if (parent == videoSpinner2) {
            if ( position != video2_index) {
                video2_index = position;

                if (video2_index > 0) {
                    AlexVideoDetailActivity.showVideo(this, filterInfo.videos2.get(position-1).video);
                }
            }
        } else if (parent == ageSpinner) {
            age_index = position;
        } else if (parent == genderSpinner) {
            gender_index = position;
        } else if (parent == tobaccoSpinner) {
            tobacco_index = position;
        } else if (parent == partsSpinner) {
            parts_index = position;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public class MyPhoneTextWatcher implements TextWatcher {

        /**
         * Holds the length of the whole field after the change, which selects the insertion case
         * below.
         */
        private int textLength = 0;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.d(TAG, "charSequence " + charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (et_phone == null) {
                return;
            }

            // Traced for digits 5551234567: "5" becomes "(5"; at length 5, "(5551" becomes "(555)
            // 1"; at length 10, "(555) 1234" becomes "(555) 123-4", ending as "(555) 123-4567".
            // Each setText calls this method again, but the new lengths 2, 7 and 11 match no case,
            // and the contains checks stop a second insertion.
            String temp = et_phone.getText().toString();
            textLength = et_phone.getText().length();
            // Text ending in a space is left alone, for instance right after ") " has been
            // inserted.
            if (temp.endsWith(" ")) {
                return;
            }

            if (textLength == 1) {
                // add (
                if (!temp.contains("(")) {
                    et_phone.setText(new StringBuilder(temp).insert(temp.length() - 1, "(").toString());
                    et_phone.setSelection(et_phone.getText().length());//move cursor to end
                }
            } else if (textLength == 5) {
                // add )
                if (!temp.contains(")")) {
                    et_phone.setText(new StringBuilder(temp).insert(temp.length() - 1, ") ").toString());
                    et_phone.setSelection(et_phone.getText().length());//move cursor to end
                }
            } else if (textLength == 10) {
                // add -
                if (!temp.contains("-")) {
                    et_phone.setText(new StringBuilder(temp).insert(temp.length() - 1, "-").toString());
                    et_phone.setSelection(et_phone.getText().length());//move cursor to end
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
    //======================
    // Button selection
    //----------------------
    void saveFiltersButtonSelected() {

        // The checks run in a fixed order (age, gender, tobacco, zip code, part, email), and the
        // first failure shows its toast and stops the save.
        if (age_index == -1) {
            Toast.makeText(this, "Age is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (gender_index == -1) {
            Toast.makeText(this, "Gender is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tobacco_index == -1) {
            Toast.makeText(this, "Tobacco is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        final String zipcode = zipcodeEditor.getText().toString();
        if (zipcode.isEmpty()) {
            Toast.makeText(this, "Zip code is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // The zip code must be exactly five digits, so "1234" and "12a45" are rejected.
        if (!zipcode.matches("[0-9][0-9][0-9][0-9][0-9]")) {
            Toast.makeText(this, "Zip code is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (parts_index == -1) {
            Toast.makeText(this, "Part type is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(et_email.getText().toString())){
            Toast.makeText(this, "Email is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Spinner positions map straight to the FilterInfo lists, which relies on each text list
        // having the same order as its source list.
        final String age = filterInfo.age.get(age_index).value;
        final String gender = filterInfo.gender.get(gender_index).value;
        final String tobacco = filterInfo.tobacco.get(tobacco_index).value;
        final String plan = filterInfo.parts.get(parts_index).value;

        Map<String, String> map = new HashMap<>();
        // Keys are wrapped by paramName4value, so "customer-email" is sent as
        // "answers[customer-email]".
        map.put(paramName4value("customer-email"), et_email.getText().toString());
        map.put(paramName4value("customer-phone"), et_phone.getText().toString());
        map.put(paramName4value("customer-name"), et_name.getText().toString());

        UIUtil.showHub(this);
        final String token = LogInFragment.getTokenPref(this);
        ApiService.getMedicarePricing(token, map, zipcode, age, gender, tobacco, plan, new ApiService.APICallback<List<MedicareShopInfo>>() {
            @Override
            public void callback(List<MedicareShopInfo> medicareInfoList, String error_code, String msg) {
                UIUtil.hideHub();
                // A null or empty result keeps the user on this screen, showing the server message
                // or a fallback when the message is null.
                if (medicareInfoList == null || medicareInfoList.size() == 0) {
                    Toast.makeText(MedicareShopFilterActivity.this, msg == null ? "Cannot load data." : msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passes both the value and the label of the chosen part, then finishes, so Back
                // from the results screen skips this form.
                MedicareShopActivity.startActivity(MedicareShopFilterActivity.this, medicareInfoList, filterInfo.parts.get(parts_index).value, filterInfo.parts.get(parts_index).text, zipcode, age, gender, tobacco, plan, et_email.getText().toString(), et_phone.getText().toString(), et_name.getText().toString());
                finish();
            }
        });

    }

    String paramName4value(String value) {
        // Wraps the name as a bracketed answers key, for example "customer-name" becomes
        // "answers[customer-name]".
        return "answers[" + value + "]";
    }

    public void getMedicarePricing(List<MedicareShopInfo> medicareInfoList){
        // The list argument is not read; the screen closes only when the static delegate has been
        // set.
        if (delegate != null){
            finish();
        }
    }

}
