/*
 * Hosts the favorites screen, where two buttons switch a pager between a favorite videos page and
 * a favorite agents page. Swiping and touches on the pager are blocked, so onClick is the only way
 * to change page, and it keeps each button's selected state in step with the page. updateData and
 * onRefresh call loadData, which takes both pages from the pager adapter and asks each to fetch
 * its favorites. The view comes from its own layout, so BaseListFragment's list and
 * pull-to-refresh views are not set up here.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.adapter.CustomViewPager;
import com.synevia.medicare.scott.mmq.adapter.FavoritePagerAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.FontUtils;

public class FavoritesFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Argument key for the page id given to newInstance; onCreate reads it into mPageNo.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Pager positions: VIDEO must hold a FavoriteVideoListFragment and AGENT a
     * FavoriteAgentsListFragment, as the casts in loadData require.
     */
    public static final int VIDEO = 0;
    public static final int AGENT = 1;

    private int mPageNo;
    private CustomViewPager mViewPager;
    private FavoritePagerAdapter mTabsPagerAdapter;
    private TextView mBtnAgents;
    private TextView mBtnQuestion;

    public static FavoritesFragment newInstance(int pageId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageId);

        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only by newInstance; a fragment made with the bare constructor fails
        // here.
        this.mPageNo = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // SET TYPE FONT
        mBtnQuestion = (TextView) view.findViewById(R.id.btn_favorite_question);
        mBtnAgents = (TextView) view.findViewById(R.id.btn_favorite_agent);
        FontUtils.OpenSans_Regular.apply(getActivity(), mBtnQuestion);
        FontUtils.OpenSans_Regular.apply(getActivity(), mBtnAgents);

        // The question button starts selected to match setCurrentItem(VIDEO) below.
        mBtnQuestion.setSelected(true);
        // Sizes both buttons and makes this fragment their click listener.
        setButtonWidth(mBtnQuestion);
        setButtonWidth(mBtnAgents);

        mViewPager = (CustomViewPager) view.findViewById(R.id.favorite_viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pages are added through the activity's fragment manager.
        mTabsPagerAdapter = new FavoritePagerAdapter(getActivity().getSupportFragmentManager());
        //Disable scroll left and right tabview
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(mTabsPagerAdapter);
        mViewPager.setCurrentItem(VIDEO);
        // Returning true consumes every touch on the pager, so with paging disabled only the
        // buttons change page.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    /**
     * Example: a 1080-pixel-wide screen gives each button 1080 * 3 / 5 = 648 pixels; integer
     * division drops any fraction.
     */
    private void setButtonWidth(TextView btn) {
        if (btn == null)
            return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = (displayMetrics.widthPixels);

        ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
        layoutParams.width = width * 3 / 5;
        btn.setLayoutParams(layoutParams);
        // SET ON CLICK
        btn.setOnClickListener(this);
    }


    private void updateButtonBg(TextView btn, boolean isSelected) {
        if (btn == null)
            return;
        btn.setSelected(isSelected);
    }

    @Override
    public void onClick(View view) {
        // Selects one button, deselects the other and shows the matching page; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.btn_favorite_question:
                updateButtonBg(mBtnQuestion, true);
                updateButtonBg(mBtnAgents, false);
                mViewPager.setCurrentItem(VIDEO);
                break;

            case R.id.btn_favorite_agent:
                updateButtonBg(mBtnQuestion, false);
                updateButtonBg(mBtnAgents, true);
                mViewPager.setCurrentItem(AGENT);
                break;
        }
    }

    private void loadData(final StoreClient client, boolean isDoSync) {
        // Returns while the view, and so the adapter, does not exist yet; each page skips its
        // request when it already holds data.
        if (mTabsPagerAdapter == null)
            return;

        // A ClassCastException results if the adapter's page order differs from VIDEO and AGENT.
        FavoriteVideoListFragment videoNewFragment = (FavoriteVideoListFragment) mTabsPagerAdapter.getItem(VIDEO);// page = 0
        if (videoNewFragment != null) {
            videoNewFragment.getFavoriteVideo();
        }

        FavoriteAgentsListFragment agentsFragment = (FavoriteAgentsListFragment) mTabsPagerAdapter.getItem(AGENT);
        if (agentsFragment != null) {
            agentsFragment.getFavoriteAgent(client);
        }
    }

    @Override
    public void updateData(int position, StoreClient client) {
        // Only the favorites page (index 3) loads data here
        if (position != 3)
            return;

        // A null client falls back to this fragment's mClient.
        loadData((client == null ? mClient : client), false);
    }

    @Override
    public void onRefresh() {
        // super.onRefresh checks the network and calls resetData; loadData then asks both pages to
        // fetch.
        super.onRefresh();
        loadData(mClient, true);
    }

    @Override
    public void getSearchData(int pagerId, String text) {
        super.getSearchData(pagerId, text);
    }

    public int getStatusSwitchButton() {
        // Returns the shown page, VIDEO or AGENT, and VIDEO before the view is created.
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        return VIDEO;
    }
}
