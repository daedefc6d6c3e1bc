/*
 * Drives the main four-tab pager and builds the custom view for each tab. The coiActive flag, set
 * in the constructor or through setCOIActive, decides which title set tabTitles points to. When
 * the flag is set, page 1 is also an empty Fragment instead of the agents list. Titles, icons and
 * fragments are all indexed by the same position, 0 to 3, and every page except that placeholder
 * is created lazily and cached in a field.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.AgentsFragment;
import com.synevia.medicare.scott.mmq.fragment.FavoritesFragment;
import com.synevia.medicare.scott.mmq.fragment.MessagesFragment;
import com.synevia.medicare.scott.mmq.fragment.QuestionsFragment;
import com.synevia.medicare.scott.mmq.utils.FontUtils;

public class MMQPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed at four, matching the length of both title arrays and the icon array; getItem also
     * passes it to the favorites fragment's factory.
     */
    public final int PAGE_COUNT = 4;
    private String tabTitles[];

    private String[] mTabsTitleWithoutCOI = new String[]{"Questions", "Agents", "Messages", "Favorites"};

    /**
     * Only the second title differs from the set used without COI.
     */
    private String[] mTabsTitleCOIActive = new String[]{"Questions", "Company", "Messages", "Favorites"};
    private int[] mTabsIcons = {
            R.drawable.ic_question,
            R.drawable.ic_agent,
            R.drawable.ic_message,
            R.drawable.ic_favorite
    };
    private QuestionsFragment mQuestionsFragment;
    private AgentsFragment mAgentsFragment;
    private FavoritesFragment mFavoritesFragment;
    private Fragment mMessagesFragment;

    private Activity mActivity;
    private boolean coiActive;

    public MMQPagerAdapter(Activity activity,
                           FragmentManager fm,
                           boolean isCOIActive) {
        super(fm);
        mActivity = activity;
        coiActive = isCOIActive;
        tabTitles = mTabsTitleWithoutCOI;

        // Replaces the default title set assigned above when coiActive is true.
        setTabData();
    }

    public boolean isCoiActive() {
        return coiActive;
    }

    public void setCOIActive(boolean coiActive) {
        this.coiActive = coiActive;
        // Only tabTitles changes here; tab views already returned by getTabView keep their old
        // title until they are built again.
        setTabData();
    }

    private void setTabData() {
        if (coiActive) {
            tabTitles = mTabsTitleCOIActive;
        } else {
            tabTitles = mTabsTitleWithoutCOI;
        }
    }

    public View getTabView(int position) {

        // Inflated with no parent; the caller attaches the returned view.
        View customTab = LayoutInflater.from(mActivity).inflate(R.layout.custom_tab, null);

        TextView txtTitle = (TextView) customTab.findViewById(R.id.title);
        TextView txtBadge = (TextView) customTab.findViewById(R.id.badge);

        // The badge is hidden on every tab; the messages tab also gets the text 3, which stays
        // invisible.
        if (position == 2) {
            txtBadge.setText("3");
            txtBadge.setVisibility(View.INVISIBLE);
        } else {
            txtBadge.setVisibility(View.INVISIBLE);
        }

        // Set text tab
        txtTitle.setText(tabTitles[position]);

        FontUtils.OpenSans_Light.apply(mActivity, txtTitle);

        // Set icon to tab
        ImageView ivIcon = (ImageView) customTab.findViewById(R.id.icon);
        ivIcon.setImageResource(mTabsIcons[position]);

        return customTab;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // fragment questions
                if (mQuestionsFragment == null) {
                    mQuestionsFragment = QuestionsFragment.newInstance();
                }
                return mQuestionsFragment;

            case 1: // fragment agents
                if (coiActive) {
                    // With coiActive, each call returns a new blank Fragment and mAgentsFragment
                    // is left unused.
                    return new Fragment();
                }

                if (mAgentsFragment == null) {
                    mAgentsFragment = AgentsFragment.newInstance();
                }
                return mAgentsFragment;

            case 2: // fragment messages
                if (mMessagesFragment == null) {
                    mMessagesFragment = new MessagesFragment();
                }

                return mMessagesFragment;

            case 3: // fragment favorites
                if (mFavoritesFragment == null) {
                    mFavoritesFragment = FavoritesFragment.newInstance(PAGE_COUNT);
                }

                return mFavoritesFragment;
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A view belongs to a page when it is that Fragment's root view; a null object never
        // matches.
        return o != null && ((Fragment) o).getView() == view;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
