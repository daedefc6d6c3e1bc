/*
 * Collects a friend's email address and asks the server to share the app with it. The send button
 * validates the address first, and only a valid one starts ShareFriendTask. That task shows a
 * progress dialog, calls the client off the main thread and then shows the server's reply. The
 * close icon finishes the screen.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendActivity extends BaseActivity {

	protected static final String TAG = ApplyActivity.class.getSimpleName();

    Toolbar toolbar;
	private View mLeftActionBarIcon;
	private TextView mSend;
	private EditText txtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mLeftActionBarIcon = toolbar.findViewById(R.id.img_action_bar_close);
		// Both toolbar views pass this activity as their listener, so their clicks arrive in
		// onClick below, after BaseActivity's own handling.
		mLeftActionBarIcon.setOnClickListener(this);

        mSend = (TextView) toolbar.findViewById(R.id.action_bar_send);
        mSend.setOnClickListener(this);

		TextView title = (TextView) toolbar.findViewById(R.id.action_bar_title);
		FontUtils.OpenSans_Regular.apply(this, title);

        this.txtEmail = (EditText) findViewById(R.id.share_mail);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
		case R.id.img_action_bar_close:
			finish();
			break;
        case R.id.action_bar_send:
            String email = txtEmail.getText().toString();
            // An invalid address only marks the field with an error and sends nothing.
            if (!Utils.isEmailValid(email)) {
                txtEmail.setError(getString(R.string.welcome_error_validate_email));
                return;
            } else {
                ShareFriendTask task = new ShareFriendTask();
                task.execute(email);
            }
            break;
        }
    }

    private class ShareFriendTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialogProgress(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String email = params[0];
            // A null client or an empty address skips the request and falls through to an empty
            // result.
            if (getClient() != null && !email.equals("")) {
                JSONObject jsonObject;
                try {
                    String rs = getClient().shareWithFriend(email);
                    jsonObject = new JSONObject(rs);
                    // The reply must hold data.message. A missing key or an unparsable body throws
                    // JSONException, which is logged and also ends in an empty result.
                    rs = jsonObject.getJSONObject("data").getString("message");
                    if (!TextUtils.isEmpty(rs)) {
                        return rs;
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            showDialogProgress(false);
            // Any non-empty message is taken as the outcome and shown, and the field is cleared
            // for the next address. Every empty result, whatever its cause, shows the generic
            // error instead.
            if (!TextUtils.isEmpty(s)) {
                DialogUtils.createDialogErrorNoTitle(ShareFriendActivity.this, s);
                txtEmail.setText("");
            } else {
                DialogUtils.createDialogError(ShareFriendActivity.this, "Unknown error");
            }

        }
    }
}
