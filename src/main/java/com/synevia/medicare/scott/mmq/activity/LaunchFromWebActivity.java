/*
 * Handles an incoming intent whose data URI carries a token. The token is cut out of the URI and
 * sent to the client's resetPassToken, and message and optional userId are read from the reply's
 * data object. MainActivity is then started in a fresh task. It gets USER_ID and NEW_TOKEN when a
 * user id came back, or otherwise the message under INVALID_TOKEN_MSG.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.synevia.medicare.scott.mmq.api.StoreClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchFromWebActivity extends BaseActivity {

    private static final String PREFIX_TOKEN = "token=";

    private static final String TAG = "LaunchFromWebActivity";

    /**
     * Extra names read from the MainActivity intent. Each launch carries either USER_ID with
     * NEW_TOKEN, or INVALID_TOKEN_MSG, or no extras.
     */
    public static final String INVALID_TOKEN_MSG = "INVALID_TOKEN";
    public static final String NEW_TOKEN = "NEW_TOKEN";
    public static final String USER_ID = "USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        Log.d(TAG, "data received: " + (data != null));

        new Sync(this) {
            // Fields of the anonymous task, so values found in doInBackground are still there in
            // onPostExecute.
            String userId;
            String token;
            @Override
            protected String doInBackground(Void... params) {
                StoreClient client = getClient();
                String resultStr = "";
                // With no client, resultStr stays empty and MainActivity starts with no extras.
                if(client != null) {
                    token = data.toString();
                    // Everything after "token=" is kept, e.g. "...?token=abc&x=1" gives "abc&x=1".
                    // Without "token=" the token is empty, which the server refuses as invalid.
                    int startPos = token.indexOf(PREFIX_TOKEN);
                    token = startPos < 0 ? "" : token.substring(startPos);
                    token = token.replace(PREFIX_TOKEN, "");
                    Log.d(TAG, "token received");

                    String response = getClient().resetPassToken(token);
                    if(!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.getJSONObject("data");
                            // getJSONObject and getString throw on a missing key, and the catch
                            // keeps whatever was read so far. For example, a reply without data
                            // leaves both the message and userId unset.
                            resultStr = jsonObject.getString("message");
                            if(jsonObject.has("userId")) {
                                userId = jsonObject.getString("userId");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty response returns early, leaving userId null, so MainActivity
                        // gets no extras.
                        return "";
                    }
                    Log.d(TAG, "userId: " + userId);
                    Log.d(TAG, "result: " + resultStr);
                }
                return resultStr;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(TAG, "onPostExecute: " + s);

                Intent intent = new Intent(LaunchFromWebActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the current task, this one
                // included, so MainActivity becomes the only screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A user id decides success. A message without one is passed on as the
                // invalid-token text.
                if(!TextUtils.isEmpty(userId)) {
                    intent.putExtra(USER_ID, userId);
                    intent.putExtra(NEW_TOKEN, token);
                } else if(!TextUtils.isEmpty(s)) {
                    intent.putExtra(INVALID_TOKEN_MSG, s);
                }
                startActivity(intent);
            }
        }.execute();

        Log.d(TAG, "data received: " + (data != null));
    }
}
