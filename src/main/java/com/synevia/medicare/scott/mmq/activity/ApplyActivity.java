/*
 * Collects a person's name, birth date, ZIP code, email and phone and sends them to the server as
 * a request to connect with the agent whose ID came in the launching intent. onCreate fills the
 * inputs from the saved account JSON, starts a background fetch of the toolbar title and info
 * text, builds the birth-date picker and wires the cancel, date and submit taps. Both network
 * calls run in BaseActivity's Sync task, which shows a progress dialog while it runs, and its
 * onPostExecute runs before this class's own. A text watcher formats the phone number as the user
 * types.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.item.Account;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity {
    private EditText first_name_edit, last_name_edit, date_of_birth_edit, zip_code_edit, email_edit, phone_edit;
    private TextView additionalInformation_tv;
    private Button submitButton;
    private TextView toolbarTitle_tv, cancel_tv;
    /**
     * Agent ID sent with the application. It stays empty when the intent has no agentID extra or
     * that extra is empty.
     */
    private String agentID;
    protected static final String TAG = "ApplyActivity";
    /**
     * Birth-date picker, built once by initTimePicker during onCreate. openDatePickerDialog relies
     * on it already being set.
     */
    private TimePickerView pvTime;
    /**
     * Title and body text from the server. They are written on the worker thread in doInBackground
     * and read on the main thread in onPostExecute, and they stay null when the server sends none.
     */
    private String metaTitle, metaValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        first_name_edit = (EditText)findViewById(R.id.first_name_edit);
        last_name_edit = (EditText)findViewById(R.id.last_name_edit);
        date_of_birth_edit = (EditText)findViewById(R.id.date_of_birth_edit);
        zip_code_edit = (EditText)findViewById(R.id.zip_edit);
        email_edit = (EditText)findViewById(R.id.email_edit);
        phone_edit = (EditText)findViewById(R.id.phone_edit);
        submitButton = (Button)findViewById(R.id.submit_button);
        cancel_tv = (TextView)findViewById(R.id.cancel_tv);
        additionalInformation_tv = (TextView) findViewById(R.id.addtionalInformation_tv);
        toolbarTitle_tv = (TextView) findViewById(R.id.toolbar_title);

        agentID = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String id = bundle.getString("agentID");
            if (!TextUtils.isEmpty(id)) {
                agentID = id;
            }
        }

        // The fetch is asynchronous, so the code below runs before its text arrives. The toolbar
        // and info views keep what they already show until onPostExecute replaces it.
        getAdditionInformationText();

        // The saved account is stored as a JSON string. Gson returns null for a null or empty
        // string, so the prefill block is skipped when no account is saved.
        String user = LogInFragment.getAccountPref(this);
        Gson gson = new Gson();
        Account account = gson.fromJson(user, Account.class);
        if (account != null) {
            String firstName = account.getFirstName();
            String lastName = account.getLastName();
            String zipCode = account.getZip();
            String email = account.getEmail();
            String phone = account.getPhone();

            // Only non-empty account values are copied, so blank ones leave the inputs unchanged.
            // The birth date is never prefilled.
            if (!TextUtils.isEmpty(firstName))
                first_name_edit.setText(firstName);
            if (!TextUtils.isEmpty(lastName))
                last_name_edit.setText(lastName);
            if (!TextUtils.isEmpty(zipCode))
                zip_code_edit.setText(zipCode);
            if (!TextUtils.isEmpty(email))
                email_edit.setText(email);
            if (!TextUtils.isEmpty(phone))
                phone_edit.setText(phone);
        }

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The picker reads the birth-date field when it is built. It therefore opens on whatever
        // date that field holds at this point, or on today.
        initTimePicker();
        date_of_birth_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePickerDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();
            }
        });

        // Adds phone punctuation based on the text length: a '(' before the first character, a ')'
        // before the fifth and a space before the ninth. Typing 5551234567 gives (555)123 4567. At
        // "(5551" the ')' goes before the last digit, giving "(555)1", and at "(555)1234" the
        // space gives "(555)123 4".
        phone_edit.addTextChangedListener(new TextWatcher() {
            private int textLength = 0;
            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s,int start, int before, int count){
                if(phone_edit==null) return;
                String text = phone_edit.getText().toString();
                textLength = phone_edit.getText().length();
                // Returning when the text ends in a space matters on backspace. Deleting from
                // "(555)123 4" leaves "(555)123 ", which has length 9, and without this return a
                // second space would be inserted.
                if (text.endsWith(" ")) return;
                if (textLength == 1) {
                    // The contains checks stop a second bracket being added when the user types
                    // one or deletes back to that length. For example, "(555)1" trimmed to "(555)"
                    // already has its ')'.
                    if (!text.contains("(")) {
                        // setText calls this callback again with the longer text (length 2, 6 or
                        // 10), which matches no branch, so each insert happens only once. The
                        // caret is then moved to the end.
                        phone_edit.setText(new StringBuilder(text).insert(text.length() - 1, "(").toString());
                        phone_edit.setSelection(phone_edit.getText().length());
                    }
                } else if (textLength == 5) {
                    if (!text.contains(")")) {
                        phone_edit.setText(new StringBuilder(text).insert(text.length() - 1, ")").toString());
                        phone_edit.setSelection(phone_edit.getText().length());
                    }
                } else if (textLength == 9) {
                    phone_edit.setText(new StringBuilder(text).insert(text.length() - 1, " ").toString());
                    phone_edit.setSelection(phone_edit.getText().length());
                }
            }
            @Override
            public void afterTextChanged(Editable s){ }
        });
    }

    /**
     * Fetches the screen's title and info text, using only the first element of the response's
     * data array. Each value replaces the shown text only if it is non-empty. The task returns an
     * empty string on every path, so BaseActivity's login redirect never fires from it. A missing
     * key or bad JSON is logged and leaves both fields untouched, because both keys are read
     * before either is assigned.
     */
    private void getAdditionInformationText() {
        Sync getAddtInfo = new Sync(this) {
            @Override
            protected String doInBackground(Void... params) {
                if (getClient() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(
                                getClient().applyScreenGetAdditionalInformation());

                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array != null && array.length() > 0) {
                            JSONObject objectData = array.getJSONObject(0);
                            String meta_value = objectData.getString("meta_value");
                            String meta_title = objectData.getString("meta_title");
                            if (!TextUtils.isEmpty(meta_value))
                                metaValue = meta_value;
                            if (!TextUtils.isEmpty(meta_title))
                                metaTitle = meta_title;
                        } else {
                            return "";
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e);
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // The superclass call hides the progress dialog before the views are updated.
                super.onPostExecute(result);

                if (!TextUtils.isEmpty(metaValue))
                    additionalInformation_tv.setText(metaValue);
                if (!TextUtils.isEmpty(metaTitle))
                    toolbarTitle_tv.setText(metaTitle);
            }
        };
        getAddtInfo.execute();
    }

    /**
     * Checks the fields in order and stops at the first failure, marking only that field with an
     * error. It checks first name, last name and birth date for non-emptiness, and ZIP code and
     * email through Utils. The phone number and agent ID are sent exactly as they are. When every
     * check passes, it hides the keyboard and posts the application in a Sync task.
     */
    private void validateData() {
        final String first_name = first_name_edit.getText().toString();
        final String last_name = last_name_edit.getText().toString();
        final String dateOfBirth = date_of_birth_edit.getText().toString();
        final String zipCode = zip_code_edit.getText().toString();
        final String email = email_edit.getText().toString();
        final String phone = phone_edit.getText().toString();

        if(TextUtils.isEmpty(first_name)) {
            first_name_edit.setError(getString(R.string.welcome_error_first_name));
            return;
        }

        if(TextUtils.isEmpty(last_name)) {
            last_name_edit.setError(getString(R.string.welcome_error_last_name));
            return;
        }
        last_name_edit.setError(null);

        if (TextUtils.isEmpty(dateOfBirth)) {
            date_of_birth_edit.setError(getString(R.string.apply_error_date_of_birth));
            return;
        }

        if(!Utils.isZipCodeValid(zipCode)) {
            zip_code_edit.setError(getString(R.string.welcome_error_zip));
            return;
        }

        if(!Utils.isEmailValid(email)) {
            email_edit.setError(getString(R.string.welcome_error_validate_email));
            return;
        }

        //hide keyboard
        Utils.hideKeyboard(this);

        Sync applyToAgent = new Sync(this) {
            @Override
            protected String doInBackground(Void... params) {
                if (getClient() != null) {
                    try {
                        // Returns the server's data.message. A missing field, bad JSON or a null
                        // client gives an empty string instead.
                        JSONObject jsonObject = new JSONObject(getClient().applyConnectToAgent(first_name,last_name,dateOfBirth,email,phone,agentID,zipCode));
                        String messages = jsonObject.getJSONObject("data").getString("message");
                        if (!TextUtils.isEmpty(messages))
                            return messages;
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e);
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // The superclass runs first. It hides the progress dialog and, if the message
                // contains "invalid", starts login and finishes this activity before the dialog
                // below is created.
                super.onPostExecute(result);
                // Any non-empty server message is shown, whether it reports success or an error.
                // An empty result means the call or the parse failed.
                if (!TextUtils.isEmpty(result)) {
                    DialogUtils.createDialogErrorNoTitle(ApplyActivity.this, result);
                } else {
                    DialogUtils.createDialogError(ApplyActivity.this, "Unknown error");
                }
            }
        };
        applyToAgent.execute();
    }

    /**
     * Formats a picked date for the field: 3 July 1950 becomes 07/03/1950. initTimePicker parses
     * the same pattern back.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        return format.format(date);
    }

    /**
     * Builds the year-month-day wheel. It opens on the date in the birth-date field if that text
     * parses as MM/dd/yyyy, and on the current date otherwise. A parse failure is only logged.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String birthdate = date_of_birth_edit.getText().toString();

        if(!TextUtils.isEmpty(birthdate)) {
            try {
                Date date = formatter.parse(birthdate);
                selectedDate.setTime(date);
            } catch (Exception e) {
                android.util.Log.d(TAG, e.toString());
            }
        }

        //the earliest date selectable
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from zero, so this start date is 23 January 1900 and the end date
        // below is 28 December 2020. set() keeps the current time of day.
        startDate.set(1900, 0, 23);

        //the latest date selectable
        Calendar endDate = Calendar.getInstance();
        endDate.set(2020, 11, 28);

        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is written back as MM/dd/yyyy text. validateData only checks
                // that this text is non-empty.
                date_of_birth_edit.setText(getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// year, month, day only
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)//设置分割线的颜色
                .setContentSize(20)//滚轮文字大小
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setDecorView(null)
                .setSubmitText(getResources().getString(R.string.Done))
                .setCancelText(getResources().getString(R.string.Cancel))
                .setTitleText(getResources().getString(R.string.apply_date_of_birth_title))
                .build();
    }

    private void openDatePickerDialog() {
        Utils.hideKeyboard(this);
        pvTime.show();
    }
}
