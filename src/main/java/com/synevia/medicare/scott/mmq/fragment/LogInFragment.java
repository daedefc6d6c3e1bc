/*
 * Runs the sign-in screen. It validates the email and password and checks connectivity, then
 * starts a background Sync. That Sync's executeProgress posts the credentials, result() turns the
 * reply into a saved Account, and onResultDialog reads the outcome. On success it opens
 * MainActivity and logs the same account into the Applozic chat service through UserLoginTask,
 * whose listener configures chat and registers the device for push. The account JSON and API token
 * live in private SharedPreferences under PREFS_NAME, and the static getters read them back for
 * the rest of the app. A forgot-password dialog runs its own Sync and shows the server's reply
 * message.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.ApplozicClient;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.uiwidgets.ApplozicSetting;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.Account;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInFragment extends BaseFragment implements View.OnClickListener {
    protected static final String TAG = LogInFragment.class.getSimpleName();
    /**
     * Sent as the chat password for every User built in onResultDialog, so each account logs into
     * the chat service with this same value.
     */
    public static final String PASS = "YOUR_APPLOZIC_PASSWORD";

    /**
     * These name the preference file and the two keys under which result() stores the serialized
     * Account and the API token; getAccountPref and getTokenPref read the same keys back.
     */
    public static final String PREFS_NAME = "PREFS_NAME";
    public static final String TOKEN = "TOKEN";
    public static final String ACCOUNT = "ACCOUNT";

    private EditText mEmail;
    private EditText mPass;
    /**
     * Holds the chat login task while it runs; both listener callbacks set it back to null when
     * the task ends.
     */
    protected UserLoginTask mAuthTask = null;

    public static LogInFragment newInstance(String title) {
        return new LogInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_log_in, container, false);

        TextView tv_sign_up = (TextView) convertView.findViewById(R.id.tv_sign_up);
        String prompt = getResources().getString(R.string.prompt_new_sign_up);
        String signUpLabel = getResources().getString(R.string.action_sign_up_short);
        Spannable word = new SpannableString(prompt);
        int color = getResources().getColor(R.color.log_in_button);
        // The colour runs from one character before the sign-up label to the end of the prompt.
        // For example, with prompt "New here? Sign up" and label "Sign up" at index 10, colouring
        // starts at index 9 and includes the space. The prompt must contain the label: otherwise
        // indexOf gives -1, the start becomes -2 and setSpan throws.
        word.setSpan(new ForegroundColorSpan(color), prompt.indexOf(signUpLabel) - 1, prompt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_sign_up.setText(word);
        // The fragment itself is the click listener for the sign-up text, the login button and the
        // forgot-password link; onClick dispatches on view id.
        tv_sign_up.setOnClickListener(this);

        // Set up the log_in button
        Button logInButton = (Button) convertView.findViewById(R.id.login_button);
        logInButton.setOnClickListener(this);
        FontUtils.OpenSans_Regular.apply(getActivity(), logInButton);
        convertView.findViewById(R.id.forget_password).setOnClickListener(this);
        mEmail = (EditText) convertView.findViewById(R.id.email);
        mPass = (EditText) convertView.findViewById(R.id.password);

        // The font is applied only to direct children of the root, which must be a ViewGroup for
        // the cast. Widgets nested inside inner layouts keep their default font.
        ViewGroup vg = (ViewGroup) convertView;
        for (int i = 0, total = vg.getChildCount(); i < total; i++) {
            View view = vg.getChildAt(i);
            if (view instanceof TextView || view instanceof EditText)
                FontUtils.OpenSans_Regular.apply(getActivity(), view);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below are ignored.
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.tv_sign_up:
                moveToProfile(new WelcomeFragment());
                break;
            case R.id.forget_password:
                resetPassword();
                break;
        }
    }

    /**
     * Assumes the host activity is LoginActivity; any other host makes this cast throw
     * ClassCastException.
     */
    protected void moveToProfile(Fragment mFragment) {
        ((LoginActivity) getActivity()).changeToProfileOrSignUp(mFragment);
    }

    /**
     * The checks run in order and stop at the first failure. An invalid email marks the email
     * field, an empty password marks the password field, and no network shows a dialog. Only when
     * all three pass is the keyboard hidden and the login Sync started.
     */
    private void login() {
        if (!isEmailValid(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.error_invalid_email));
            return;
        }

        if (!isPasswordValid(mPass.getText().toString())) {
            mPass.setError(getString(R.string.error_invalid_password));
            return;
        }
        if (!((LoginActivity) getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        Utils.hideKeyboard(getActivity());
        new Sync(getActivity()).execute();
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // Posts the typed credentials and converts the reply through result() with is_normal true,
        // so the account fields are read from the reply's "data" object. Without a client it
        // returns an empty string, which onResultDialog turns into the generic error dialog.
        return client != null ? result(client.login(mEmail.getText().toString(), mPass.getText().toString()), true) : "";
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    protected boolean isPasswordValid(String password) {
        // Any non-empty password is accepted; length is the only check.
        return password.length() > 0;
    }

    public static void saveAccToPref(Context context, String strAcc) {
        // apply() writes to disk asynchronously, so a process kill right after may lose the value.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ACCOUNT, strAcc);
        editor.apply();
    }

    public static String getAccountPref(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no account has been saved yet.
        return settings.getString(ACCOUNT, "");
    }

    public static void saveTokenPref(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public static String getTokenPref(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TOKEN, "");
    }

    /**
     * Each getMy* reader parses the stored account JSON again on every call. Before any login the
     * preference is the empty string, Gson yields null for it, and the method returns an empty
     * string.
     */
    public static String getMyUserId(Context context) {
        String json = getAccountPref(context);
        if (json != null) {
            Account account = new Gson().fromJson(json, Account.class);
            if (account != null) {
                return account.getId();
            }
        }
        return "";
    }

    public static String getMyEmail(Context context) {
        String json = getAccountPref(context);
        if (json != null) {
            Account account = new Gson().fromJson(json, Account.class);
            if (account != null) {
                return account.getEmail();
            }
        }
        return "";
    }

    public static String getMyPhone(Context context) {
        String json = getAccountPref(context);
        if (json != null) {
            Account account = new Gson().fromJson(json, Account.class);
            if (account != null) {
                return account.getPhone();
            }
        }
        return "";
    }

    public static String getMyName(Context context) {
        String json = getAccountPref(context);
        if (json != null) {
            Account account = new Gson().fromJson(json, Account.class);
            if (account != null) {
                return account.getName();
            }
        }
        return "";
    }

    /**
     * The reset dialog's callback either shows a validation error or passes the entered email to
     * the overload below.
     */
    private void resetPassword() {
        DialogUtils.createDialogResetPass(getActivity(), new DialogUtils.ErrorCallback() {

            @Override
            public void onError(String error) {
                DialogUtils.createDialogError(getActivity(), error);
            }

            @Override
            public void onPostReset(String email) {
                resetPassword(email);
            }
        });
    }

    private void resetPassword(final String email) {
        // Needs LoginActivity as host for the connectivity check; when offline no request is made.
        if (!((LoginActivity) getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        new Sync(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                // Returns the "message" text from the reply's "data" object, or "EXCEPTION" when
                // the reply lacks that shape. Without a client it returns "SUCCESS" without
                // contacting the server.
                if (mClient != null) {
                    String data = mClient.resetPass(email);
                    try {
                        JSONObject mJson = new JSONObject(data);
                        JSONObject mData = mJson.getJSONObject("data");
                        data = mData.getString("message");
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e);
                        data = "EXCEPTION";
                    }
                    return data;
                }
                return "SUCCESS";
            }

            @Override
            protected void onPostExecute(String result) {
                // The returned text, including the literal EXCEPTION or SUCCESS markers, is shown
                // to the user as it is.
                showDialogProgress(false);
                DialogUtils.createDialogErrorNoTitle(getActivity(), result);
            }
        }.execute();
    }

    /**
     * Parses a login reply; is_normal chooses whether the fields sit under "data" or at the top
     * level. A "type" of "success" builds an Account, saves its JSON and API token, and returns
     * that JSON. Any other type saves the reply's apiToken, copies "message" into msgError and
     * returns the same text, which is how onResultDialog tells an error from an account. A reply
     * without "type" returns an empty string, and malformed JSON returns "EXCEPTION" with msgError
     * unchanged.
     */
    protected String result(String data, boolean is_normal) {
        String result = "";
        try {
            JSONObject mJson = new JSONObject(data);
            JSONObject mData = is_normal ? mJson.getJSONObject("data") : mJson;
            if (mData.has("type")) {
                final String type = mData.getString("type");
                if (type.equals("success")) {
                    Account account = new Account();
                    account.parseFromJson(mData);
                    result = new Gson().toJson(account);
                    saveAccToPref(getActivity(), result);
                    final String token = account.getApiToken();
                    saveTokenPref(getActivity(), token);
                } else {
                    // A non-success reply must also carry apiToken and message; if either is
                    // missing, getString throws and the result becomes EXCEPTION.
                    String token = mData.getString("apiToken");
                    saveTokenPref(getActivity(), token);
                    msgError = mData.getString("message");
                    result = msgError;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception:" + e);
            result = "EXCEPTION";
        }
        return result;
    }

    /**
     * Receives the outcome of the chat login that onResultDialog starts after the app's own login
     * succeeds.
     */
    UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {
        @Override
        public void onSuccess(RegistrationResponse response, Context mContext) {
            mAuthTask = null;
            showDialogProgress(false);

            // Authenticated
            Log.d(TAG, "UserLoginTask " + mContext);
            // Turns on context-based chat and dial handling, and maps a message tap to
            // MainActivity through the activity callback map.
            ApplozicClient.getInstance(mContext).setContextBasedChat(true).setHandleDial(true);
            Map<ApplozicSetting.RequestCode, String> activityCallbacks = new HashMap<ApplozicSetting.RequestCode, String>();
            activityCallbacks.put(ApplozicSetting.RequestCode.MESSAGE_TAP, MainActivity.class.getName());
            ApplozicSetting.getInstance(mContext).setActivityCallbacks(activityCallbacks);
            String idToken;
            // Sends the chat device registration id to the app's own server only when a client
            // exists and the id is non-empty. The same id is then registered for chat push below
            // in every case.
            if (mClient != null) {
                idToken = Applozic.getInstance(mContext).getDeviceRegistrationId();
                Log.d(TAG, "idToken " + idToken);
                if (!TextUtils.isEmpty(idToken))
                    mClient.addPushNotificationId(idToken);
            }
            // Both push registration outcomes are ignored.
            PushNotificationTask.TaskListener pushNotificationListener = new PushNotificationTask.TaskListener() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse) {
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                }
            };
            //get the device token and register for push notification.
            PushNotificationTask pushNotificationTask = new PushNotificationTask(Applozic.getInstance(mContext).getDeviceRegistrationId(), pushNotificationListener, mContext);
            pushNotificationTask.execute((Void) null);
        }

        @Override
        public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
            mAuthTask = null;
            showDialogProgress(false);
            // The fragment may already be detached when the task ends; without an activity no
            // dialog is built.
            if (getActivity() == null) return;
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage(exception.toString());
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Showing a dialog on a finishing activity can throw WindowManager.BadTokenException,
            // so it is skipped then.
            if (!getActivity().isFinishing()) {
                alertDialog.show();
            }
        }
    };

    @Override
    protected void onResultDialog(String result, String msgError) {
        // An error is recognised when result is non-empty and equal to msgError, since result()
        // sets both to the server message. The error dialog is shown and msgError is cleared so
        // the next attempt starts without a stale error.
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(msgError) && result.equals(msgError)) {
            DialogUtils.createDialogError(getActivity(), result);
            this.msgError = "";
            super.onResultDialog(result, msgError);
        } else if (TextUtils.isEmpty(msgError)) {
            Gson mGson = new Gson();
            Account account = mGson.fromJson(result, Account.class);
            if (account != null) {
                // MainActivity is launched without waiting for the chat login that follows.
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(mainIntent);
                // The chat identity uses the account's applozicId with the account email; name and
                // phone are set only when non-empty.
                User user = new User();
                user.setUserId(account.getApplozicId()); //User Id/email Id of the logged in user.
                user.setEmail(account.getEmail());
                user.setPassword(PASS); //User password
                if (!TextUtils.isEmpty(account.getName()))
                    user.setDisplayName(account.getName());
                if (!TextUtils.isEmpty(account.getPhone()))
                    user.setContactNumber(account.getPhone());
                user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
                user.setImageLink(account.getAvatar());//optional, pass your image link
                // Stored in mAuthTask so the listener callbacks can clear it when the login
                // finishes.
                mAuthTask = new UserLoginTask(user, listener, getActivity());
                mAuthTask.execute((Void) null);
            } else {
                DialogUtils.createDialogError(getActivity(), "Have an error");
            }
        }
        // The base hook runs at the end of every branch.
        super.onResultDialog(result, msgError);
    }
}
