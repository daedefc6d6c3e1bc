/*
 * Builds the question dashboard: categories, videos and dashboard buttons parsed from the client's
 * question JSON into three lists that the adapter reads directly, plus click routing to category
 * lists, video detail and other screens. Loading starts on resume when the network is up and on
 * pull-to-refresh, both through updateData with 0, which is the only count passed on to the base
 * class. updateItems clears and refills the lists, reads the title and sets two visibility flags
 * from dashboard buttons five and six. onResult rebinds the adapter and passes the title to
 * MainActivity when its current page is 0. Several screens receive their data through static
 * fields, which are set just before startActivity.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alex.common.utils.netutil.ApiService;
import com.alex.model.ViewInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.MedicareAdvantagePlanActivity;
import com.synevia.medicare.scott.mmq.activity.MedicareShopFilterActivity;
import com.synevia.medicare.scott.mmq.activity.PrescriptionDrugCardActivity;
import com.synevia.medicare.scott.mmq.activity.QuestionSubActivity;
import com.synevia.medicare.scott.mmq.activity.ShareFriendActivity;
import com.synevia.medicare.scott.mmq.activity.VideoDetailActivity;
import com.synevia.medicare.scott.mmq.adapter.QuestionAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.QuestionCategoryItem;
import com.synevia.medicare.scott.mmq.item.QuestionDashboardItem;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.NetworkUtils;
import com.synevia.medicare.scott.mmq.view.CustomSwipeRefreshLayout;
import com.synevia.medicare.scott.mmq.view.DefaultCustomHeadView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment  extends  BaseListFragment implements
        QuestionAdapter.OnItemClick {

    private QuestionAdapter mAdapter;
    /**
     * Category names in the same order as mCategories, so index i names category i. They are used
     * to open a category list and are handed to QuestionSubActivity.
     */
    private String[] mLstName;
    private String title;

    private List<QuestionCategoryItem> mCategories = new ArrayList<>();
    private List<VideoItem> mVideoItem = new ArrayList<>();
    /**
     * Filled only from the "dash_buttons" array. Entries four and five (zero-based) drive
     * isCouponShow and isPrescriptionShow.
     */
    public List<QuestionDashboardItem> mDashBoard = new ArrayList<>();

    /**
     * Set only to true, by updateItems, when the matching dashboard button reports production
     * "active". resetData leaves both flags as they are.
     */
    public boolean isCouponShow = false;
    public boolean isPrescriptionShow = false;

    public static QuestionsFragment newInstance() {
        return new QuestionsFragment();
    }

    @Override
    protected void initPullDownRecyclerView(View view) {
        // Pull mode with the custom head view, and this fragment as the refresh listener, so a
        // pull calls onRefresh and reloads through updateData(0, ...).
        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipelayout);
        swipeRefreshLayout.setRefreshMode(CustomSwipeRefreshLayout.REFRESH_MODE_PULL);
        swipeRefreshLayout.enableTopProgressBar(false);
        swipeRefreshLayout.setKeepTopRefreshingHead(false);
        swipeRefreshLayout.setCustomHeadview(new DefaultCustomHeadView(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(getAdapter());
    }

    /**
     * Fetches the welcome data with the stored token. The activity gets it through a static field,
     * so the field is set before startActivity. The callback's third argument is the error text.
     */
    void showAdvantagePlans(){
        showDialogProgress(true);
        ApiService.getMedicareAdvantageWelcome(LogInFragment.getTokenPref(getActivity()), new ApiService.APICallback<ViewInfo>() {
            @Override
            public void callback(ViewInfo info, String code, String message) {
                showDialogProgress(false);
                // A failed request has no view to show; its error is shown instead.
                if (info == null) {
                    DialogUtils.createDialogError(getActivity(), message);
                    return;
                }
                MedicareAdvantagePlanActivity.viewInfo = info;
                Intent intent = new Intent(getActivity(), MedicareAdvantagePlanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Same flow as showAdvantagePlans, but for the prescription drug card welcome data and
     * activity.
     */
    void showPrescriptionDrugCard(){
        showDialogProgress(true);
        ApiService.getPrescriptionDrugCardWelcome(LogInFragment.getTokenPref(getActivity()), new ApiService.APICallback<ViewInfo>() {
            @Override
            public void callback(ViewInfo info, String code, String message) {
                showDialogProgress(false);
                // A failed request has no view to show; its error is shown instead.
                if (info == null) {
                    DialogUtils.createDialogError(getActivity(), message);
                    return;
                }
                PrescriptionDrugCardActivity.viewInfo = info;
                Intent intent = new Intent(getActivity(), PrescriptionDrugCardActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter getAdapter(){
        mAdapter = new QuestionAdapter(getActivity(), mCategories, mVideoItem);
        mAdapter.setFragment(this);
        mAdapter.setOnItemClick(this);
        mAdapter.setPrescriptionDrugClick(new QuestionAdapter.PrescriptionDrugClick() {
            @Override
            public void onClickPrescriptionDrugButton() {
                showPrescriptionDrugCard();
            }
        });

        mAdapter.setGetAQuoteClick(new QuestionAdapter.GetAQuoteClick() {
            @Override
            public void onClickGetAQuoteButton() {
                showAdvantagePlans();
            }
        });

        mAdapter.setShareFriendClick(new QuestionAdapter.ShareFriendClick() {
            @Override
            public void onClickShareFriend() {
                Intent intent = new Intent(getActivity(), ShareFriendActivity.class);
                startActivity(intent);
            }
        });

        mAdapter.setEducationClick(new QuestionAdapter.EducationClick() {
            @Override
            public void onClickEducation() {
                // The sub screen reads these static fields, so they must be assigned before
                // startActivity. The lists are passed by reference, so the sub screen sees the
                // same list objects this fragment clears and refills.
                QuestionSubActivity.categories = mCategories;
                QuestionSubActivity.videoItem = mVideoItem;
                QuestionSubActivity.mLstName = mLstName;
                QuestionSubActivity.title = title;
                Intent intent = new Intent(getActivity(), QuestionSubActivity.class);
                startActivity(intent);
            }
        });
        mAdapter.setHowtoUseClick(new QuestionAdapter.HowtoUseClick() {
            @Override
            public void onClickHowToUse() {

            }
        });
        mAdapter.setShopMedicareClick(new QuestionAdapter.ShopMedicareClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), MedicareShopFilterActivity.class);
                startActivity(intent);
            }
        });
        return mAdapter;
    }

    @Override
    public void updateData(final int totalItems, StoreClient client) {
        // Only a request for 0 items with a client goes on to the base class. Every caller in this
        // class passes 0.
        if (totalItems != 0) {
            return;
        }
        if (client == null) {
            return;
        }
        super.updateData(totalItems, client);
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // A JSONException from parsing, including a missing "data" key that leaves sub as an empty
        // string, ends as "EXCEPTION".
        try {
            return updateItems(client);
        } catch (final JSONException e) {
            Log.e(TAG, "JSONException = " + e);
        }
        return "EXCEPTION";
    }

    private String updateItems(StoreClient client) throws JSONException {
        Log.d("QuestionFragment######", "updateItem");
        // The lists are cleared first, so each load replaces the previous contents rather than
        // appending to them.
        resetData();
        String result = "";
        if (client == null){
            return result;
        }
        String response = client.getDataQuestion();
        if (TextUtils.isEmpty(response)){
            return result;
        }
        JSONObject json = new JSONObject(response);
        String sub = "";
        if (json.has("data")) {
            sub = json.getString("data");
        }
        // If "data" is absent, sub stays "" and this constructor throws a JSONException, which
        // executeProgress turns into "EXCEPTION".
        JSONObject mainObject = new JSONObject(sub);
        if (mainObject.has("title")) {
            title = mainObject.getString("title");
        }
        JSONArray items = null;
        int length = 0;

        if (mainObject.has("categories")) {
            items = mainObject.getJSONArray("categories");

            length = items.length();
            // The array is sized to the categories count, so mLstName[i] matches
            // mCategories.get(i) after the reset above. For example, 3 categories give names at
            // indexes 0 to 2.
            mLstName = new String[length];
            for (int i = 0; i < items.length(); i++) {
                QuestionCategoryItem item = new QuestionCategoryItem();
                JSONObject jsonObject = items.getJSONObject(i);
                item.parseFromJson(jsonObject);
                mLstName[i] = item.getName();
                mCategories.add(item);
            }
        }
        if (mainObject.has("videos")) {
            items = mainObject.getJSONArray("videos");

            for (int i = 0; i < items.length(); i++) {
                VideoItem item = new VideoItem();
                JSONObject jsonObject = items.getJSONObject(i);
                item.parseFromJson(jsonObject,true);
                mVideoItem.add(item);
            }
        }

        if (mainObject.has("dash_buttons")) {
            items = mainObject.getJSONArray("dash_buttons");
            for (int i = 0; i < items.length(); i++) {
                QuestionDashboardItem item = new QuestionDashboardItem();
                JSONObject jsonObject = items.getJSONObject(i);
                item.parseFromJson(jsonObject);
                mDashBoard.add(item);
            }

            // The fifth button (index 4) controls the coupon flag. With only 4 buttons, this block
            // is skipped and the flag keeps its earlier value.
            if (mDashBoard != null && mDashBoard.size() >= 5) {
                QuestionDashboardItem dashBoardItem = mDashBoard.get(4);
                if (dashBoardItem != null) {
                    String status = dashBoardItem.getProduction();
                    if ("active".equals(status)) {
                        isCouponShow = true;
                    }
                }
            }

            // The sixth button (index 5) controls the prescription flag in the same way.
            if (mDashBoard != null && mDashBoard.size() >= 6) {
                QuestionDashboardItem dashBoardItem = mDashBoard.get(5);
                if (dashBoardItem != null) {
                    String status = dashBoardItem.getProduction();
                    if ("active".equals(status)) {
                        isPrescriptionShow = true;
                    }
                }
            }
        }

        // getAdapter creates a fresh adapter here, and the one notified on the next line is yet
        // another instance. The adapter actually shown is rebound in onResult.
        if (getAdapter() != null){
            getAdapter().notifyDataSetChanged();
        }
        result = "SUCCESS";
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared lists when the fragment is destroyed, so any holder of the same list
        // objects sees them empty.
        resetData();
    }

    @Override
    protected void resetData() {
        if (mCategories != null){
            mCategories.clear();
        }
        if (mVideoItem != null){
            mVideoItem.clear();
        }
        if (mDashBoard != null){
            mDashBoard.clear();
        }
    }

    @Override
    protected void onResult(String result) {
        if (mRecyclerView != null) {
            // A new adapter is attached over the refilled lists, so the view reflects the latest
            // load.
            mRecyclerView.setAdapter(getAdapter());
        }

        // The activity is cast to MainActivity, and the title is applied only when page 0 is
        // current.
        if (title != null && ((MainActivity) getActivity()).getCurrentPage() ==0) {
            ((MainActivity) getActivity()).setTitle(title);
        }
        super.onResult(result);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        Log.d("#######", "onRefresh");
        updateData(0, mClient);
    }

    @Override
    public void onResume() {
        super.onResume();
        changeColorPullDownLayout(getResources().getColor(R.color.black));
        if (NetworkUtils.isConnected(getActivity())) {
            updateData(0, mClient);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view, int position) {
        // Row 0 is not a category. Rows 1 to n map to category n-1, and later rows map to videos.
        // For example, with 3 categories, position 2 opens mLstName[1] and position 4 opens video
        // 0.
        if (position < mCategories.size() + 1) {
            if (mLstName.length > 0) {
                ((MainActivity)getActivity()).handleChangeFragment(QuestionsItemListFragment.newInstance(mLstName[position - 1]), false);
            }
        } else {
            int positionVideo = position - mCategories.size() - 1;
            // The row one past the last video has no video item, so a tap on it does nothing.
            if (positionVideo == mVideoItem.size()) {
                return;
            }
            VideoItem item = mVideoItem.get(positionVideo);
            VideoDetailActivity.startDetailVideo(getActivity(), item, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_refresh;
    }
}
