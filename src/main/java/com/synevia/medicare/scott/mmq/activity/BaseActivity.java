/*
 * Base activity for the app's screens. In onCreate it takes the shared StoreClient from the
 * application, and subclasses reach it through getClient. Its inner Sync task wraps each
 * background call: a progress dialog is shown before the call and hidden after, and a result
 * containing "invalid" sends the user to login. It also provides a login prompt, swapping of
 * fragments in other_fragment with a back stack of one entry, and a reset-password flow driven by
 * the intent extras USER_ID, INVALID_TOKEN and NEW_TOKEN.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.synevia.medicare.scott.mmq.MMQApplication;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected final int ERROR_CODE = 401;
    protected final int SUCCESS_CODE = 201;

    protected final String SUCCESS = "SUCCESS";
    protected final String INVALID = "INVALID";
    protected final String EXCEPTION = "EXCEPTION";
    protected final String EMPTY = "";

    protected static final int DIRECTION_LEFT_TO_RIGHT = 0;
    protected static final int DIRECTION_RIGHT_TO_LEFT = 1;
    protected static final int DIRECTION_TOP_TO_BOTTOM = 2;
    protected static final int DIRECTION_BOTTOM_TO_TOP = 3;

    private String TAG = BaseActivity.class.getSimpleName();



    protected View mMainLayout;

    /**
     * Login prompt from createLoginDialog. It is kept so a repeat call can tell whether one is
     * already showing, and so its buttons can dismiss it.
     */
    protected android.support.v7.app.AlertDialog dialog;


    /**
     * Created on first use by showDialogProgress and reused by every later Sync task.
     */
    protected ProgressDialog mProgressDialog;
    protected StoreClient mClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must call super.onCreate before using getClient, because it returns null
        // until this line runs.
        mClient = ((MMQApplication)getApplication()).getStoreClient();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns false after popping one entry, which happens when a fragment sits in other_fragment
     * and the back stack is non-empty. A true result tells the caller nothing was popped, so it
     * should handle back itself.
     */
    protected boolean isOnBack() {
        if ((getSupportFragmentManager().findFragmentById(R.id.other_fragment) != null)
                && (getSupportFragmentManager().getBackStackEntryCount() > 0)) {
            getSupportFragmentManager().popBackStack();
            return false;
        } else
            return true;
    }

    /**
     * check login
     * if not login -> return true
     * if login -> return false
     */
    protected boolean isReQuestLogin() {
        // The saved account string serves as the login marker: empty or missing means the user is
        // logged out.
        String token = LogInFragment.getAccountPref(this);
        return TextUtils.isEmpty(token);
    }

    /**
     * check not login show dialog login
     */
    protected void createLoginDialog() {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        // The two buttons start login with LOGIN and CREATE.
        if (dialog == null || !dialog.isShowing())
            dialog = DialogUtils.createDialogSuccessSignUp(this, new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          if (dialog != null) {
                                                              dialog.dismiss();
                                                          }
                                                          handleLogin(LoginActivity.LOGIN);
                                                      }
                                                  }, new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          if (dialog != null) {
                                                              dialog.dismiss();
                                                          }
                                                          handleLogin(LoginActivity.CREATE);
                                                      }
                                                  });
    }

    /**
     * get Api client
     *
     * @return StoreCLient
     */
    public StoreClient getClient() {
        return mClient;
    }

    /**
     * Passes the request code straight to LoginActivity.startLogin. Subclasses may override this
     * to change what the login dialog's buttons do.
     */
    protected void handleLogin(int request) {
        LoginActivity.startLogin(this, request);
    }

    /**
     * This method will show dialog progress
     */
    protected void showDialogProgress(boolean isShow) {
        // The dialog is created once and then reused. Showing it is skipped while the activity is
        // finishing.
        if (isShow) {
            if (mProgressDialog == null)
                mProgressDialog = DialogUtils.showProgressDialog(this);
            if (!isFinishing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isConnected(this);
    }

    protected void moveScreenAnimation(int direction) {
        // Any other direction leaves both values at 0, which overridePendingTransition takes as no
        // animation.
        int InAnim = 0;
        int OutAnim = 0;
        switch (direction) {
            case DIRECTION_LEFT_TO_RIGHT:
                InAnim = R.anim.roll_right_in;
                OutAnim = R.anim.roll_right_out;
                break;

            case DIRECTION_RIGHT_TO_LEFT:
                InAnim = R.anim.roll_left_in;
                OutAnim = R.anim.roll_left_out;
                break;

            case DIRECTION_TOP_TO_BOTTOM:
                InAnim = R.anim.roll_bottom_in;
                OutAnim = R.anim.roll_bottom_out;
                break;

            case DIRECTION_BOTTOM_TO_TOP:
                InAnim = R.anim.roll_top_in;
                OutAnim = R.anim.roll_top_out;
                break;
        }
        overridePendingTransition(InAnim, OutAnim);
    }

    protected void finishAnimate() {
        // The transition is set right after finish so that it applies to this activity closing.
        finish();
        moveScreenAnimation(DIRECTION_LEFT_TO_RIGHT);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super so its window is not left attached to a destroyed
        // activity.
        showDialogProgress(false);
        super.onDestroy();
    }

    public void handleChangeFragment(Fragment mFragment, boolean isResetChild) {
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE clears the whole back stack, so the replace below
        // leaves a single entry, which isOnBack can then pop. With a null fragment, this method
        // only clears the stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (mFragment != null) {
            handleChangeChildFragment(true, isResetChild);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.other_fragment, mFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Empty hook, called just before the fragment replace. Subclasses may override it.
     */
    protected void handleChangeChildFragment(boolean isChangeFragment, boolean isResetChild) {
    }

    /**
     * Background task tied to this activity. A progress dialog is shown before doInBackground and
     * hidden after it, and the default body returns an empty string. Subclasses override
     * doInBackground and call super.onPostExecute first, so the dialog closes and the login check
     * runs.
     */
    public class Sync extends AsyncTask<Void, Void, String> {

        private final Context ctx;

        public Sync(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialogProgress(true);
        }

        @Override
        protected void onPostExecute(String msg) {
            // msg must be non-null here. A result that contains lowercase "invalid" anywhere
            // starts login and finishes this activity.
            showDialogProgress(false);
            // an expired token sends the user back to login
            if (msg.contains("invalid")) {
                LoginActivity.startLogin(BaseActivity.this, LoginActivity.LOGIN);
                finish();
            }
        }

        @Override
        protected void onCancelled(String msg) {
            super.onCancelled(msg);
        }
    }
    /**
     * USER_ID takes priority and opens the new-password dialog. Otherwise a non-empty
     * INVALID_TOKEN extra is shown as an error message, and with neither extra set nothing
     * happens.
     */
    protected void shouldShowDialogResetPass() {
        if (isShowResetPass()) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("USER_ID"))){
                showNewPassDialog();
            } else if (!TextUtils.isEmpty(getIntent().getStringExtra("INVALID_TOKEN"))){
                DialogUtils.createDialogErrorNoTitle(this, getIntent().getStringExtra("INVALID_TOKEN"));
            }

        }
    }
    /**
     * Each validation error shows a dialog whose OK button reopens this one, so the user stays in
     * the loop until DialogUtils reports a password. That password goes to resetPassword.
     */
    protected void showNewPassDialog(){
        DialogUtils.createDialogNewPass(this, new DialogUtils.ErrorCallback() {
            @Override
            public void onError(String msg) {
                AlertDialog.Builder builder = DialogUtils.createDialogErrorNewPass(BaseActivity.this, msg);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showNewPassDialog();
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            }

            @Override
            public void onPostReset(String pass) {
                resetPassword(pass);
            }
        });
    }

    private void resetPassword(final String pass) {
        // The NEW_TOKEN extra is sent along with the new password and, on success, is saved as the
        // login token.
        final String token = getIntent().getStringExtra("NEW_TOKEN");
        Sync sync = new Sync(this) {

            @Override
            protected String doInBackground(Void... params) {
                String response = getClient().resetNewPass(token, pass);
                if (TextUtils.isEmpty(response)) {
                    return EMPTY;
                }
                try {
                    JSONObject dataJson = new JSONObject(response).getJSONObject("data");
                    // The code is compared as the string "201". Any other code still returns the
                    // server's message but saves no token.
                    if (dataJson.getString("code").equals("201")) {
                        LogInFragment.saveTokenPref(BaseActivity.this, token);
                    }
                    return dataJson.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON falls back to the base body, which returns an empty string.
                    return super.doInBackground(params);
                }
            }

            @Override
            protected void onPostExecute(String msg) {
                // The superclass hides the progress dialog and may redirect to login. The message
                // is then shown in a dialog, even when it is empty.
                super.onPostExecute(msg);
                DialogUtils.createDialogErrorNoTitle(BaseActivity.this, msg);
            }
        };
        sync.execute();
    }

    /**
     * Returns true whenever the activity has an intent, so the extras checked in
     * shouldShowDialogResetPass decide whether anything is shown.
     */
    protected boolean isShowResetPass() {
        if (getIntent() != null)
            return true;
        return false;
    }
}
