/*
 * Shows the usage policy that must be accepted before continuing. Every time the fragment resumes,
 * it checks the network and then fetches the policy with a one-off Sync subclass. That task reads
 * the first policy entry in the background and shows its title and HTML body when done. Accepting
 * saves the acceptance flag and asks SplashActivity to move on. Declining hands control to the
 * activity's back handling.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.SplashActivity;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.PrefersHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends BaseFragment implements View.OnClickListener{

    TextView policyTitle;
    TextView policy;
    /**
     * Written by the background task and read in onPostExecute, so it carries the title from one
     * step of the task to the next.
     */
    private String policyTitleResult = "";

    public SplashFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_agree, container, false);
        policyTitle = (TextView) view.findViewById(R.id.policyTitle);
        policy = (TextView) view.findViewById(R.id.policy);
        policy.setMovementMethod(new ScrollingMovementMethod());
        TextView disagree = (TextView) view.findViewById(R.id.policy_disagree);
        // getDimension returns pixels, and dividing by density turns that back into the dp value,
        // which setTextSize(float) then reads as sp. For example, a 15dp dimension on a density-2
        // screen gives 30 / 2 = 15, so the text is set to 15sp.
        disagree.setTextSize(getResources().getDimension(R.dimen.text_size_15) / getResources().getDisplayMetrics().density);
        disagree.setOnClickListener(this);
        FontUtils.OpenSans_Light.apply(getActivity(), disagree);
        TextView accept = (TextView) view.findViewById(R.id.policy_accept);
        accept.setTextSize(getResources().getDimension(R.dimen.text_size_15) / getResources().getDisplayMetrics().density);
        accept.setOnClickListener(this);
        FontUtils.OpenSans_Light.apply(getActivity(), accept);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the policy is fetched again each time the screen returns.
        // When offline, an error dialog is shown and no request is made.
        if (!((SplashActivity)getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        syncPolicy();
    }

    private void syncPolicy() {
        Sync asyncTask = new Sync(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                if(mClient != null) {
                    try {
                        String response = mClient.syncPolicy();
                        if (TextUtils.isEmpty(response)) {
                            return "";
                        }
                        // Only the first element of the "data" array is used. A missing key or an
                        // empty array throws, is logged, and leaves the result as the empty
                        // string.
                        JSONArray jsonArray = (new JSONObject(mClient.syncPolicy())).getJSONArray("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if(jsonObject != null) {
                            // isNull is true both when "meta_title" is absent and when it is JSON
                            // null, and either case gives an empty title. "meta_value" has no such
                            // fallback.
                            if (!jsonObject.isNull("meta_title")) {
                                policyTitleResult = jsonObject.getString("meta_title");
                            } else {
                                policyTitleResult = "";
                            }
                            result = jsonObject.getString("meta_value");
                        }
                    } catch (JSONException e) {
                        Log.e("Splash", "Exception:" + e);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result != null) {
                    // Html.fromHtml treats raw line breaks as plain whitespace, so each CRLF is
                    // turned into a break tag first. For example, "A\r\nB" becomes "A<br />B" and
                    // is shown on two lines.
                    String newString = result.replace("\r\n", "<br />");
                    policy.setText(Html.fromHtml(newString));
                    policyTitle.setText(Html.fromHtml(policyTitleResult));
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.policy_accept:
                // The acceptance flag is saved before navigating, so it is stored even if the move
                // away from this fragment changes its state.
                PrefersHelper.saveIsEulaAccepted(getActivity(), true);
                ((SplashActivity)getActivity()).moveToWelcomeFragment();
                break;
            case R.id.policy_disagree:
                // Declining saves nothing, so the policy is shown again on the next launch.
                getActivity().onBackPressed();
                break;
        }
    }


}
