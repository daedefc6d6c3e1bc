/*
 * Runs an agent search: getSearchData records the tab, checks MainActivity's connection, clears
 * the view and the data, stores the search text and starts a Sync task. executeProgress sends the
 * text and tab to mClient.search and parses the reply with loadSearchData.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.adapter.AgentsHeaderAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;

import org.json.JSONException;

public class SearchAgentFragment extends AgentsFragment {
    private int mTab;

    public static SearchAgentFragment newInstance(int tab) {
        Bundle args = new Bundle();

        SearchAgentFragment fragment = new SearchAgentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void getSearchData(int requestCode, String requestSearchText) {
        // The tab is recorded before the network check, so it is updated even when no search runs.
        mTab = requestCode;
        if (!((MainActivity)getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        resetRecyclerView();
        resetData();
        mRequestSearchText = requestSearchText;
        new Sync(getActivity()).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new AgentsHeaderAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the search layout with a normal recycler view set up in the primary color, in
        // place of a pull-down one.
        View view = inflater.inflate(getLayoutId(), container, false);
        initNormalRecyclerView(view, R.color.colorPrimary);
        initAdapter();
        return view;
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // Uses the mClient field rather than the client argument. The false flag is passed as
        // given.
        String response = mClient.search(mRequestSearchText, mTab, false);
        // An empty reply returns "" without parsing. A JSON error returns "EXCEPTION".
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            loadSearchData(response);
            return "SUCCESS";
        } catch (JSONException e) {
            Log.e(TAG, "" + e);
            return "EXCEPTION";
        }
    }
}
