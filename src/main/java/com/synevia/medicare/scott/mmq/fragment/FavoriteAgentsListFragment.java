/*
 * Shows the user's favorite agents in a pull-to-refresh list built on AgentsFragment.
 * getFavoriteAgent runs its own Sync. The background step fetches the favorites from the
 * StoreClient and parses them with loadData into mAgents. The main-thread step refills the adapter
 * from mAgents and closes the progress and pull head. Because onPostExecute is replaced, the
 * result text never reaches the base routing for login or error dialogs.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;

import org.json.JSONException;

public class FavoriteAgentsListFragment extends AgentsFragment {

    public static FavoriteAgentsListFragment newInstance() {
        return new FavoriteAgentsListFragment();
    }

    public void getFavoriteAgent(final StoreClient client) {
        // Fetches only while no agents are loaded; a loaded list stays until something empties
        // mAgents.
        if (mAgents != null && !mAgents.isEmpty())
            return;

        // The base onPreExecute still shows the progress dialog for this anonymous Sync.
        new Sync(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                String responseData = EMPTY;
                // A null client gives EMPTY.
                if (client != null) {
                    responseData = client.getFavoriteAgent();
                    if (TextUtils.isEmpty(responseData))
                        return EMPTY;

                    // A non-empty message from Utils.invalidApiMsg is returned as the result, and
                    // nothing is parsed.
                    if (!TextUtils.isEmpty(Utils.invalidApiMsg(responseData)))
                        return Utils.invalidApiMsg(responseData);
                    try {
                        // Data is cleared and parsed inside doInBackground; a JSONException gives
                        // EXCEPTION.
                        resetData();
                        FavoriteAgentsListFragment.this.loadData(responseData);
                        return SUCCESS;
                    } catch (JSONException e) {
                        Log.e(BaseListFragment.TAG, "" + e);
                        return EXCEPTION;
                    }
                }
                return responseData;
            }

            @Override
            protected void onPostExecute(final String result) {
                // The result text is ignored: the list is rebuilt from whatever mAgents holds
                // after the background step.
                resetRecyclerView();
                if (adapter != null) {
                    adapter.addAll(mAgents);
                    adapter.notifyDataSetChanged();
                }

                showDialogProgress(false);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.refreshComplete();
                }
            }

        }.execute();
    }

    @Override
    protected void resetData() {
        super.resetData();
        Log.d(TAG, "resetData, be called: " + Utils.calledFrom());
    }

    @Override
    public void onRefresh() {
        // Repeats BaseListFragment's network check; that onRefresh is replaced here, not called.
        if (!((MainActivity) getActivity()).isNetworkConnected()) {
            turnOffProgressBar();
            DialogUtils.createDialogError(getActivity(), this.getString(R.string.network_disconnected));
            return;
        }

        resetData();
        // The fetch runs only if mAgents is empty after resetData.
        getFavoriteAgent(mClient);
    }

    @Override
    public void logoutCallback(boolean isLogOut) {
        super.logoutCallback(isLogOut);
        // Sync's logout path lands here, so the data and list are cleared before the login screen
        // opens.
        if (isLogOut) {
            resetData();
            resetRecyclerView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Same view setup as the base class, plus a primary-color background.
        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        super.initPullDownRecyclerView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes a color value, not a resource id, to the pull-down layout on each resume.
        changeColorPullDownLayout(this.getResources().getColor(R.color.white));
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold the swipelayout and recycler_view that initPullDownRecyclerView
        // finds.
        return R.layout.fragment_swipe_refresh;
    }
}
