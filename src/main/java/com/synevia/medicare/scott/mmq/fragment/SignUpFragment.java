/*
 * Sign-up screen that reuses LogInFragment's network task and login-result handling. register
 * validates the fields in a fixed order: email, zip code, password, then confirmation. It stops at
 * the first failure, puts the error on that field, and only then checks the network and starts
 * Sync. executeProgress sends the entered values to the register call and passes the reply to the
 * overridden result. That method turns an "Unsuccessful" reply into an error message. A successful
 * reply is cut down to its "login" object before LogInFragment's own result handling sees it.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends LogInFragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private EditText mEmail;
    private EditText mPass;
    private EditText mZipCode;
    private EditText mConfirmPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        TextView signupPromt = (TextView) view.findViewById(R.id.tv_sign_up);
        String message = getResources().getString(R.string.prompt_sign_in);
        String link = getResources().getString(R.string.action_sign_in_short);
        Spannable spannable = new SpannableString(message);
        // The span starts one character before the link text and runs to the end of the message,
        // so the character just before the link text is coloured as well.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.log_in_button)), message.indexOf(link) - 1, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signupPromt.setText(spannable);
        signupPromt.setOnClickListener(this);

        Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        FontUtils.OpenSans_Regular.apply(getActivity(), signUpButton);
        signUpButton.setOnClickListener(this);
        signUpButton.setText(getResources().getString(R.string.action_sign_up_short));

        mEmail = (EditText) view.findViewById(R.id.sign_up_email);
        mPass = (EditText) view.findViewById(R.id.sign_up_pass);
        mZipCode = (EditText) view.findViewById(R.id.sign_up_zip_code);
        mConfirmPass = (EditText) view.findViewById(R.id.sign_up_pass_confirm);

        // Only direct children of the root get the font, which requires the layout root to be a
        // ViewGroup. The check matches EditText as well, because EditText extends TextView.
        final int size = ((ViewGroup) view).getChildCount();
        for (int index = 0; index < size; ++index) {
            View child = ((ViewGroup) view).getChildAt(index);
            if (TextView.class.isInstance(child) || EditText.class.isInstance(child)) {
                FontUtils.OpenSans_Regular.apply(getActivity(), child);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_up:
                // Clicking the prompt switches back to the log-in screen.
                moveToProfile(new LogInFragment());
                break;
            case R.id.sign_up_button:
                register();
                break;
            default:
                break;
        }
    }

    private void register() {
        if (!isEmailValid(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.error_invalid_email));
            return;
        }
        if (!isZipCodeValid(mZipCode.getText().toString())) {
            mZipCode.setError(getString(R.string.error_zip_code));
            return;
        }
        if (!isPasswordValid(mPass.getText().toString())) {
            mPass.setError(getString(R.string.error_invalid_password));
            return;
        }
        // isConfirmPass sets its own error on the confirmation field, so nothing is set here.
        if (!isConfirmPass(mConfirmPass.getText().toString())) {
            return;
        }
        if (!((LoginActivity)getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        // The keyboard is hidden just before the request starts, so it does not cover any
        // feedback.
        Utils.hideKeyboard(getActivity());
        new Sync(getActivity()).execute();
    }

    protected boolean isZipCodeValid(String zipcode) {
        boolean isValid = true;
        if(TextUtils.isEmpty(zipcode)) {
            mZipCode.setError(getString(R.string.error_field_required));
            return false;
        }

        // At least five characters are needed. For example, "1234" fails and "12345" passes. Only
        // the length is checked, not the characters.
        if (zipcode.length() <= 4) {
            isValid = false;
        }
        return isValid;
    }

    protected boolean isConfirmPass(String confirmPass) {
        if(TextUtils.isEmpty(confirmPass)) {
            mConfirmPass.setError(getString(R.string.error_field_required));
            return false;
        }

        // The comparison is exact: different case or extra spaces make the two entries differ.
        String password = mPass.getText().toString();
        if (!password.equals(confirmPass)) {
            mConfirmPass.setError(getString(R.string.error_invalid_confirm_password));
            return false;
        }

        return true;
    }

    @Override
    protected String executeProgress(StoreClient client) {
        if(mClient != null) {
            // The first two arguments are always empty strings. Email, password and zip code are
            // read from the fields at the moment the task runs.
            String result = mClient.register("", "",  mEmail.getText().toString(), mPass.getText().toString(), mZipCode.getText().toString());
            // false is passed as is_normal, and the overridden result below forwards it to
            // LogInFragment.
            return result(result, false);
        }
        // Without a client nothing is sent and an empty string is returned.
        return "";
    }

    @Override
    protected String result(String result, boolean is_normal) {
        try {
            // Expects the reply to contain a "data" object. Any missing key or malformed text ends
            // in the catch block and returns "EXCEPTION".
            JSONObject jsonData = new JSONObject(result).getJSONObject("data");
            if(jsonData.has("type")) {
                String type = jsonData.getString("type");
                // The server's message is stored in the inherited msgError and returned as the
                // result. Any type other than "Unsuccessful" is treated as success.
                if(!TextUtils.isEmpty(type) && type.equals("Unsuccessful")) {
                    String msg = jsonData.getString("message");
                    if(msg != null) {
                        msgError = msg;
                    } else {
                        msgError = type;
                    }
                    return msgError;
                }
            }
            JSONObject jsonLogin = jsonData.getJSONObject("login");
            // Only the "login" object is passed on, so LogInFragment's handling receives the same
            // shape as a plain login reply.
            result = jsonLogin.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Exception:" + e);
            return "EXCEPTION";
        }

        return super.result(result, is_normal);
    }
}
