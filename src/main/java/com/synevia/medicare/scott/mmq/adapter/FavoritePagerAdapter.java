/*
 * Serves a two-page pager: page 0 is the favorite video list, created with the argument Basic, and
 * page 1 is the favorite agents list. Each fragment is created on its first request and cached in
 * a field, so later calls return the same instance.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.synevia.medicare.scott.mmq.fragment.FavoriteAgentsListFragment;
import com.synevia.medicare.scott.mmq.fragment.FavoriteVideoListFragment;

public class FavoritePagerAdapter extends FragmentStatePagerAdapter {

    private FavoriteVideoListFragment videoListFragment;
    private FavoriteAgentsListFragment agentsListFragment;

    public FavoritePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                if (videoListFragment == null) {
                    videoListFragment = FavoriteVideoListFragment.newInstance("Basic");
                }

                return videoListFragment;
            }
            case 1: {
                if (agentsListFragment == null) {
                    agentsListFragment = FavoriteAgentsListFragment.newInstance();
                }

                return agentsListFragment;
            }
            default:
                // Positions other than 0 and 1 lie outside getCount and return null.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
