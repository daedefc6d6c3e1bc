/*
 * Runs a notification search: getSearchData checks MainActivity's connection, clears the shown
 * rows and items, stores the search text and starts a Sync task. executeProgress queries
 * mClient.search with request code 2 and, unless the reply yields an invalid-API message, parses
 * it with loadData. onResult reattaches the adapter before the base class handles the result.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;

import org.json.JSONException;

public class SearchNotificationFragment extends NotificationsFragment {
    public static SearchNotificationFragment newInstance() {
        return new SearchNotificationFragment();
    }

    @Override
    protected void initPullDownRecyclerView(View view) {
        super.initPullDownRecyclerView(view);
        // The search screen draws on a white background over the inherited pull-down layout.
        view.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getSearchData(int requestCode, String requestSearchText) {
        if (!((MainActivity)getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        resetRecyclerView();
        mRequestSearchText = requestSearchText;
        new Sync(getActivity()).execute();
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // An empty reply hides the progress dialog and returns "".
        String response = mClient.search(mRequestSearchText, 2, false);
        if (TextUtils.isEmpty(response)) {
            showDialogProgress(false);
            return "";
        }
        // A non-empty message from Utils.invalidApiMsg is returned as the result in place of
        // parsing. For example, an error reply skips loadData entirely.
        if (!TextUtils.isEmpty(Utils.invalidApiMsg(response))) {
            return Utils.invalidApiMsg(response);
        }
        try {
            loadData(response);
            return "SUCCESS";
        } catch (JSONException e) {
            Log.e(TAG, "" + e);
            return "EXCEPTION";
        }
    }

    @Override
    protected void onResult(String result) {
        // The adapter is set again before the base class handles the result, so the list shows the
        // newly loaded items.
        setAdapter();
        super.onResult(result);
    }

    /**
     * Removes the recycler's child views and empties mItems, so a new search never shows results
     * from the previous one.
     */
    private void resetRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.removeAllViews();
        }
        mItems.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
