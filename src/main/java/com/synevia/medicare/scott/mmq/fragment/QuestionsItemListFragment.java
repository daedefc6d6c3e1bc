/*
 * Shows the videos of the single category named in the fragment arguments. On resume, if
 * MainActivity reports a connection, it asks for data through updateData, which goes on only while
 * mItems is empty. executeProgress fetches that category's JSON, fills mItems and captures the
 * title. onResult then applies the title and rebinds the adapter. A tap opens the video detail
 * screen. onPause clears the list, which makes the next resume load again.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.my.slibrary.tts.util.RecyclerItemClickListener;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.VideoDetailActivity;
import com.synevia.medicare.scott.mmq.adapter.QuestionVideoListAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsItemListFragment extends BaseListFragment {
    private List<VideoItem> mItems = new ArrayList<>();
    private QuestionVideoListAdapter mAdapter;
    String mCategoryName;
    private String titleString;
    public static final String CATEGORY_NAME = "CATEGORY_NAME";

    public static QuestionsItemListFragment newInstance(final String categoryName) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME, categoryName);

        QuestionsItemListFragment fragment = new QuestionsItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name comes from the arguments set in newInstance, so the fragment must be created
        // through that factory.
        mCategoryName = getArguments().getString(CATEGORY_NAME);
        // The title starts empty and is replaced in onResult once a title has been parsed.
        setTitle("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_list_video;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "QuestionsItemListFragment onResume ");
        if (!((MainActivity)getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        updateData(5, mClient);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        mAdapter = new QuestionVideoListAdapter(getActivity(), mItems);
        return mAdapter;
    }

    @Override
    public void updateData(final int totalItems, StoreClient client) {
        Log.d(TAG, "QuestionsItemListFragment updateData "+client);
        if (client == null) {
            return;
        }
        // A non-empty list means data is already loaded, so no new request is made. onPause
        // empties it to allow a reload.
        if (!mItems.isEmpty()){
            return;
        }
        super.updateData(totalItems, client);
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // An empty or null response hides the progress dialog and returns "" without touching
        // mItems.
        String dataCategoryVideo = client.getDataCategoryVideo(mCategoryName);
        if (TextUtils.isEmpty(dataCategoryVideo)) {
            showDialogProgress(false);
            return "";
        }
        try {
            // A missing "data" object or "videos" array throws a JSONException and ends as
            // "EXCEPTION".
            JSONObject mainObject = (new JSONObject(dataCategoryVideo)).getJSONObject("data");
            VideoItem item;
            JSONArray videos;
            // isNull is true both for a missing key and for a JSON null, and in either case the
            // previous titleString is kept.
            if(!(mainObject.isNull("title"))){
                titleString=mainObject.getString("title");
            }
            videos = mainObject.getJSONArray("videos");
            int length = videos.length();
            // An empty video array hides the progress dialog and returns "". One video and many
            // videos are parsed the same way, with the list flag false.
            if (length == 0) {
                showDialogProgress(false);
                return "";
            } else if (length == 1) {
                item = new VideoItem();
                JSONObject jsonObject = videos.getJSONObject(0);
                item.parseFromJson(jsonObject,false);
                mItems.add(item);
            } else {
                for (int i = 0; i < videos.length(); i++) {
                    item = new VideoItem();
                    JSONObject jsonObject = videos.getJSONObject(i);
                    item.parseFromJson(jsonObject,false);
                    mItems.add(item);
                }
            }
            return "SUCCESS";
        } catch (final JSONException e) {
            com.synevia.medicare.scott.mmq.utils.Log.e(TAG, "JSONException = " + e);
        }
        return "EXCEPTION";
    }

    @Override
    protected void onResult(String result) {
        if(titleString!=null){
            setTitle(titleString);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(getAdapter());
        }
        if (mAdapter !=null){
            mAdapter.notifyDataSetChanged();
        }
        super.onResult(result);
    }

    @Override
    protected void initPullDownRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(getAdapter());
        // This fragment is passed as the click listener, so taps on rows reach onItemClick.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The position indexes mItems directly, because this list has no header row.
        VideoItem item = mItems.get(position);
        VideoDetailActivity.startDetailVideo(getActivity(), item, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Nolan", "onPause ");
        // Clearing here is what lets updateData reload on the next resume. The adapter is told, so
        // rows still shown until then are no longer tapped as items.
        if (mItems != null) {
            mItems.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }
}
