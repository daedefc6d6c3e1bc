/*
 * Main screen after sign-in. initLayout sends the user to SplashActivity unless the EULA is
 * accepted and an account is stored; otherwise it builds the base tabbed layout and checks for a
 * reset-password dialog. The current ViewPager tab (0 questions, 1 agents, 2 messages, 3
 * favorites) drives search. The search icon swaps a matching search fragment and hint into the
 * other_fragment container, and performSearch passes the tab index and the typed text to that
 * fragment. Each tab change refreshes that tab's list over the network and sets the title. The
 * profile icon opens LoginActivity in PROFILE or LOGIN mode depending on the stored account.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.BaseListFragment;
import com.synevia.medicare.scott.mmq.fragment.FavoritesFragment;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.fragment.SearchAgentFragment;
import com.synevia.medicare.scott.mmq.fragment.SearchNotificationFragment;
import com.synevia.medicare.scott.mmq.fragment.SearchVideosFragment;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.PrefersHelper;
import com.synevia.medicare.scott.mmq.utils.Utils;

public class MainActivity extends MainLayoutActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void initLayout() {
        // Logged before the redirect check, so the event fires even when this screen hands
        // straight off to the splash.
        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        Log.d("Sang", "PrefersHelper.isEulaAccepted(this) " + PrefersHelper.isEulaAccepted(this));
        // Either a missing EULA acceptance or an empty stored account redirects, and finish()
        // keeps this screen out of the back stack.
        if (!PrefersHelper.isEulaAccepted(MainActivity.this) || TextUtils.isEmpty(LogInFragment.getAccountPref(this))) {
            // The reset-link extras go along, so the new-password dialog can show there.
            startActivity(new Intent(this, SplashActivity.class).putExtras(getIntent()));
            finish();
        } else {
            super.initLayout();
            shouldShowDialogResetPass();
        }
    }

    @Override
    protected void performSearch() {
        // A blank query returns early, leaving the keyboard open and the list untouched.
        if (editText == null || TextUtils.isEmpty(editText.getText().toString())) {
            return;
        }
        int position = 0;
        if (mViewPager != null) {
            position = mViewPager.getCurrentItem();
        }
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.other_fragment);
        // The container holds the search fragment placed by the search icon. The tab index tells
        // it which list the text applies to.
        if (currentFragment != null) {
            ((BaseListFragment) currentFragment).getSearchData(position, editText.getText().toString());
        }
        Utils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        int key;
        switch (v.getId()) {
            // With no pager, the key falls back to tab 0, the questions search.
            case R.id.img_action_bar_search:
                if (mViewPager != null) {
                    key = mViewPager.getCurrentItem();
                } else {
                    key = 0;
                }
                BaseListFragment fragment = null;
                switch (key) {
                    case 0:
                        fragment = SearchVideosFragment.newInstance(1);
                        editText.setHint(getResources().getString(R.string.search_question_hint));
                        break;

                    case 1:
                        fragment = SearchAgentFragment.newInstance(1);
                        editText.setHint(getResources().getString(R.string.search_agents_hint));
                        break;

                    case 2:
                        fragment = SearchNotificationFragment.newInstance();
                        editText.setHint(getResources().getString(R.string.search_notification_hint));
                        break;

                    case 3:
                        // On favorites, the tab's switch chooses the search: 0 searches questions
                        // and any other value searches agents. If the tab fragment is null,
                        // fragment stays null.
                        FavoritesFragment favoritesFragment = (FavoritesFragment) getCurrentTab(key);
                        if (favoritesFragment != null) {
                            if (favoritesFragment.getStatusSwitchButton() == 0) {
                                fragment = SearchVideosFragment.newInstance(1);
                                editText.setHint(getResources().getString(R.string.search_favorite_question_hint));
                            } else {
                                fragment = SearchAgentFragment.newInstance(1);
                                editText.setHint(getResources().getString(R.string.search_favorite_agents_hint));
                            }
                        }
                        break;

                    default:
                        break;
                }

                handleChangeFragment(fragment, true);
                break;

            case R.id.img_action_bar_profile:
                // When isOnBack() is true, the icon opens LoginActivity in PROFILE mode if an
                // account is stored, and in LOGIN mode otherwise. When it is false, the icon goes
                // back and calls handleChangeChildFragment(false, false).
                if (isOnBack()) {
                    if (!TextUtils.isEmpty(LogInFragment.getAccountPref(this))) {
                        handleLogin(LoginActivity.PROFILE);
                    } else {
                        handleLogin(LoginActivity.LOGIN);
                    }
                } else {
                    onBackPressed();
                    handleChangeChildFragment(false, false);
                }
                break;

            case R.id.btn_cancel:
                if (!isOnBack()) {
                    onBackPressed();
                    handleChangeChildFragment(false, false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void requestShowLoginDialog() {
        if(mViewPager!=null){
            // A login request here only moves the pager to index 1, the agents tab.
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected boolean isReQuestLogin() {
        // Returns the base class's answer unchanged, and also shows a login dialog when that
        // answer is true.
        boolean isReQuestLogin = super.isReQuestLogin();
        if (isReQuestLogin) {
            createLoginDialog();
        }
        return isReQuestLogin;
    }

    @Override
    protected void setTileViewPager(int position) {
        Fragment currentFragment = getCurrentTab(position);
        if (currentFragment != null && currentFragment instanceof BaseListFragment) {
            // When offline, the tab keeps its current data and an error dialog appears instead of
            // a refresh.
            if (isNetworkConnected()) {
                ((BaseListFragment) currentFragment).updateData(position, mClient);
            } else {
                DialogUtils.createDialogError(this, getString(R.string.network_disconnected));
            }
        }
        ImageView btnSearch = (ImageView)findViewById(R.id.img_action_bar_search);
        btnSearch.setVisibility(View.VISIBLE);
        // Only position 2, messages, hides the search icon; every other position keeps it visible.
        switch (position) {
            case 0:
                setTitle(getString(R.string.questions_title));
                break;
            case 1:
                setTitle(getString(R.string.agent_title));
                break;
            case 2:
                setTitle(getString(R.string.messages_title));
                btnSearch.setVisibility(View.INVISIBLE);
                break;
            case 3:
                setTitle(getString(R.string.favorites_title));
                break;

            default:
                break;
        }
    }

    /**
     * Returns the adapter's item at the index, or null when no adapter is set.
     */
    private Fragment getCurrentTab(int key) {
        if (mPagerAdapter != null) {
            return mPagerAdapter.getItem(key);
        }
        return null;
    }
}
