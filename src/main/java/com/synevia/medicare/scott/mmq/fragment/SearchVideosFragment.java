/*
 * Runs a video search and shows the matches in a list, for the tab passed to newInstance.
 * getSearchData checks the network, clears the previous results and starts the inherited Sync
 * task. executeProgress fetches the search response and parses it into mVideoItems, which is
 * shared with the adapter. onResult then builds a fresh adapter over that list. A tapped row opens
 * the detail screen for the item at the same index in mVideoItems.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.VideoDetailActivity;
import com.synevia.medicare.scott.mmq.adapter.QuestionVideoListAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideosFragment extends BaseListFragment {
    /**
     * Argument key under which newInstance stores the tab number.
     */
    public static final String SEARCH_VIDEO = "SEARCH_VIDEO";
    private RecyclerView.Adapter mAdapter;
    private int mTab;
    /**
     * Filled by searchVideo and emptied by resetRecyclerView. The same list instance is handed to
     * each adapter, so list positions and adapter positions line up.
     */
    protected List<VideoItem> mVideoItems = new ArrayList<>();

    public static SearchVideosFragment newInstance(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_VIDEO, tab);
        SearchVideosFragment fragment = new SearchVideosFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void getSearchData(int tab, String requestSearchText) {
        // The tab is stored before the network check, so executeProgress uses the latest tab even
        // if an earlier call returned early.
        mTab = tab;
        if (!((MainActivity)getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        // Clearing happens only after the network check, so an offline attempt leaves the old
        // results on screen. The clear is required because searchVideo appends to mVideoItems;
        // without it a second search would show the first search's items as well.
        resetRecyclerView();
        mRequestSearchText = requestSearchText;
        new Sync(getActivity()).execute();
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // Returns a status string: empty when the response is empty, "EXCEPTION" when the JSON
        // cannot be parsed, and "SUCCESS" otherwise, even when no videos were found.
        String result = mClient.search(mRequestSearchText, mTab, true);
        if(TextUtils.isEmpty(result)) return "";
        try {
            searchVideo(result);
        } catch (JSONException e) {
            Log.e(TAG, "" + e);
            return "EXCEPTION";
        }
        return "SUCCESS";
    }

    @Override
    protected void onResult(String result) {
        // The view may not exist yet or may already be gone, so the adapter is only rebuilt when
        // the list is present.
        if (mRecyclerView != null) {
            mAdapter = new QuestionVideoListAdapter(getActivity(), mVideoItems);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        super.onResult(result);
    }

    protected void searchVideo(String json) throws JSONException {
        // A response without a "data" object throws here and becomes "EXCEPTION". A "data" object
        // without "videos" simply leaves the list empty.
        JSONObject jsonData = new JSONObject(json).getJSONObject("data");
        if(!jsonData.has("videos")) return;
        JSONArray videos = jsonData.getJSONArray("videos");
        int length = videos.length();
        if (length == 0) {
            return;
        }
        // The single-item branch and the loop produce the same result, one parsed VideoItem per
        // array element, in order.
        if (length == 1) {
            VideoItem data = new VideoItem();
            JSONObject video = videos.getJSONObject(0);
            data.parseFromJson(video, false);
            mVideoItems.add(data);
        } else {
            for (int i = 0; i < videos.length(); i++) {
                VideoItem data = new VideoItem();
                JSONObject video = videos.getJSONObject(i);
                data.parseFromJson(video, false);
                mVideoItems.add(data);
            }
        }
    }

    /**
     * Drops the row views, lets the adapter release its results, discards the adapter and empties
     * the item list. onResult creates a new adapter for the next set of results.
     */
    protected void resetRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.removeAllViews();
        }
        if (mAdapter != null) {
            if (mAdapter instanceof QuestionVideoListAdapter) {
                ((QuestionVideoListAdapter) mAdapter).clearResults();
            }
            mAdapter = null;
        }
        if (mVideoItems != null) {
            mVideoItems.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initNormalRecyclerView(view, R.color.white);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        VideoItem current = mVideoItems.get(position);
        VideoDetailActivity.startDetailVideo(getActivity(), current, false);
    }
}
