/*
 * Lists the videos of one category, named by the static mCategoryName, and opens the detail screen
 * for a tapped row. The RecyclerView's adapter is built over mItems, so a click position indexes
 * straight into that list. On every resume the list is cleared and a background Sync task fetches
 * the category JSON into a private list. onPostExecute then copies that list into mItems, sets the
 * screen title and rebinds a fresh adapter. A missing network connection shows an error dialog and
 * leaves the earlier list in place.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.slibrary.tts.util.RecyclerItemClickListener;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.adapter.QuestionVideoListAdapter;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsItemListActivity extends BaseActivity implements RecyclerItemClickListener.OnItemClickListener{
    protected RecyclerView mRecyclerView;
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    private List<VideoItem> mItems = new ArrayList<>();
    /**
     * The launching screen sets this before startActivity, and it is read on each resume rather
     * than kept per instance.
     */
    public static String mCategoryName;
    protected TextView title_label;
    private QuestionVideoListAdapter mAdapter;
    ImageView close_view;
    private String titleString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_item_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager shortcutLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(shortcutLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(getAdapter());
        // Row taps arrive in onItemClick with the adapter position. The disallow-intercept
        // override has an empty body.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        title_label = (TextView)findViewById(R.id.title_label);
        close_view = (ImageView)findViewById(R.id.close_view);
        close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each call builds a new adapter over the same mItems list and keeps it in mAdapter, so later
     * notifyDataSetChanged calls reach the adapter that is bound.
     */
    protected RecyclerView.Adapter getAdapter() {
        mAdapter = new QuestionVideoListAdapter(this, mItems);
        return mAdapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The method returns here before the clear, so a screen that has lost its connection keeps
        // showing the videos from the last load.
        if (!isNetworkConnected()) {
            DialogUtils.createDialogError(QuestionsItemListActivity.this, getString(R.string.network_disconnected));
            return;
        }

        // Each resume reloads the list, so what it held before is dropped first.
        mItems.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        Sync asyncTask = new Sync(this){
            // Filled off the main thread, then handed to mItems in onPostExecute, because the bound
            // adapter reads mItems on the main thread.
            private final List<VideoItem> fetched = new ArrayList<>();

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread. fetched is filled here; mItems and the adapter change
                // only in onPostExecute on the main thread.
                String data = mClient.getDataCategoryVideo(mCategoryName);
                // A null or empty reply stops here with an empty status. onPostExecute still runs
                // and adds nothing.
                if (TextUtils.isEmpty(data)) {
                    showDialogProgress(false);
                    return "";
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject mainObject = jsonObject.getJSONObject("data");
                    // title is optional: an absent or null value leaves titleString, and so the
                    // header, as it was.
                    if (!mainObject.isNull("title")) {
                        titleString = mainObject.getString("title");
                    }

                    // "data.videos" is required; if it is missing, a JSONException is thrown and
                    // the task returns "EXCEPTION". Items added before a later parse failure are
                    // still listed.
                    JSONArray videoJSONArray = mainObject.getJSONArray("videos");
                    int videoCount = videoJSONArray.length();
                    // Zero videos ends with an empty status, but a title parsed above is still
                    // shown. The one-video branch adds the same single item the loop would.
                    if (videoCount == 0) {
                        showDialogProgress(false);
                        return "";
                    } else if (videoCount == 1) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.parseFromJson(videoJSONArray.getJSONObject(0) , false);
                        fetched.add(videoItem);
                    } else {
                        for (int i=0; i<videoJSONArray.length(); i++) {
                            VideoItem item = new VideoItem();
                            item.parseFromJson(videoJSONArray.getJSONObject(i), false);
                            fetched.add(item);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(QuestionsItemListActivity.class.getSimpleName(), "JSONException = " + e);
                    return EXCEPTION;
                }

                return SUCCESS;
            }

            @Override
            protected void onPostExecute(String status) {
                super.onPostExecute(status);
                // Items are appended rather than assigned, relying on the clear in onResume;
                // without that clear, each resume would list the videos twice.
                mItems.addAll(fetched);
                if (titleString != null) {
                    title_label.setText(titleString);
                }
                if (mRecyclerView != null) {
                    // A new adapter is bound even though mItems was already the backing list, and
                    // mAdapter is replaced by it before the notify below.
                    mRecyclerView.setAdapter(getAdapter());
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter built over mItems, so it indexes the same list.
        VideoItem item = mItems.get(position);
        VideoDetailActivity.startDetailVideo(this, item, false);
    }

    @Override
    public void onItemLongPress(View childView, int position) {

    }
}
