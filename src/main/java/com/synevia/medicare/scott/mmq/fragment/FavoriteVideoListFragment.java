/*
 * Shows the user's favorite videos in a pull-to-refresh list built on SearchVideosFragment.
 * getFavoriteVideo starts the base Sync, whose background step is executeProgress here: it fetches
 * the favorites from the StoreClient and parses them with searchVideo. The result text then
 * follows BaseFragment's routing to onResult, handleError, the login screen or onResultDialog.
 * resetData clears mVideoItems, which lets the next fetch send its request.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.Utils;

import org.json.JSONException;

public class FavoriteVideoListFragment extends SearchVideosFragment {

    /**
     * Argument key for the category name passed to newInstance.
     */
    public static final String CATEGORY_NAME = "CATEGORY_NAME";

    public static FavoriteVideoListFragment newInstance(String categoryName) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME, categoryName);
        FavoriteVideoListFragment fragment = new FavoriteVideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void getFavoriteVideo() {
        // A new Sync each time, since an AsyncTask runs only once.
        new Sync(getActivity()).execute();
    }

    @Override
    protected String executeProgress(final StoreClient client) {
        String responeDat = "";
        if (client != null) {
            // Skips the request while videos are loaded; EMPTY makes Sync only close the progress.
            if (mVideoItems != null && !mVideoItems.isEmpty())
                return EMPTY;

            responeDat = client.getFavoriteVideo();
            if (TextUtils.isEmpty(responeDat))
                return EMPTY;

            // A non-empty message from Utils.invalidApiMsg becomes the result, which Sync then
            // routes by its text.
            if (!TextUtils.isEmpty(Utils.invalidApiMsg(responeDat)))
                return Utils.invalidApiMsg(responeDat);
            try {
                // A JSONException while parsing gives EXCEPTION, which Sync passes to handleError.
                searchVideo(responeDat);
                return SUCCESS;
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
                return EXCEPTION;
            }
        }
        return responeDat;
    }

    @Override
    protected void resetData() {
        // Reset data search
        if (mVideoItems != null)
            mVideoItems.clear();
    }

    @Override
    public void onRefresh() {
        // super.onRefresh runs first, then a new fetch; mVideoItems must be empty by then for
        // executeProgress to send the request.
        super.onRefresh();
        getFavoriteVideo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        super.initPullDownRecyclerView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeColorPullDownLayout(this.getResources().getColor(R.color.white));
    }

    @Override
    public void logoutCallback(boolean isLogOut) {
        super.logoutCallback(isLogOut);
        if (isLogOut) {
            resetData();
            resetRecyclerView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_refresh;
    }

    @Override
    public void handleError(Exception error) {
        // After the base handling, the list data and recycler view are cleared as well.
        super.handleError(error);
        resetData();
        resetRecyclerView();
    }
}
