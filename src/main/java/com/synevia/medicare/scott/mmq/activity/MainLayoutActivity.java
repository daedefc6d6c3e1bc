/*
 * Runs the app's tabbed main screen. It holds a view pager with custom tab views, a toolbar that
 * switches between a title bar and a search bar, and a frame layout that slides over the pager
 * while a child fragment is shown. handleChangeChildFragment is the switch point: it swaps bars
 * and containers, records isChangeFragment, then refreshes the left toolbar icon. That icon is a
 * close icon over a child fragment, otherwise the stored account's avatar loaded through Picasso,
 * or a profile icon when no account is stored. The pager adapter depends on whether the stored
 * account has a center of influence, and onRestart rebuilds the adapter and tabs when that flag
 * changes.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.MobiComKitActivityInterface;
import com.applozic.mobicomkit.uiwidgets.conversation.fragment.ConversationFragment;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.adapter.CustomViewPager;
import com.synevia.medicare.scott.mmq.adapter.MMQPagerAdapter;
import com.synevia.medicare.scott.mmq.callback.LoginCallback;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.item.Account;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MainLayoutActivity extends BaseActivity
        implements View.OnClickListener, LoginCallback, MobiComKitActivityInterface {
    private String TAG = MainLayoutActivity.class.getSimpleName();
    protected LinearLayout mMainLayout, mActionBarSearch, mActionBarMain;
    protected Toolbar toolbar;
    protected TextView mCancel;
    protected View mLeftActionBarIcon;
    protected ImageButton mRightActionBarIcon;
    protected TextView mTitle;
    protected CustomViewPager mViewPager;
    protected FrameLayout mFrameLayout;
    protected MMQPagerAdapter mPagerAdapter;
    protected TabLayout mTabLayout;
    protected EditText editText;
    /**
     * Index of the last selected page, set by the pager listener and reset to 0 when onRestart
     * swaps the adapter.
     */
    private int currentPage;
    /**
     * True while a child fragment is shown over the pager; it decides the left icon and whether
     * the right icon is hidden.
     */
    private boolean isChangeFragment;
    private Handler handler = new Handler();
    /**
     * One reused target, so cancelRequest can stop an earlier avatar load aimed at the same
     * object.
     */
    private ImageViewTarget imageViewTarget;

    /**
     * Whether the current adapter was built with the center-of-influence variant; onRestart
     * compares it with the stored account.
     */
    boolean centerOfInfluenceActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        imageViewTarget = new ImageViewTarget();
        initLayout();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The stored account is re-read on each restart, and only a change in the
        // center-of-influence flag rebuilds the pager, so a restart with the same flag keeps the
        // current page.
        boolean centerOfInfluence = isCenterOfInfluencePresent();
        if (centerOfInfluence != centerOfInfluenceActive) {
            this.centerOfInfluenceActive = centerOfInfluence;
            mPagerAdapter = new MMQPagerAdapter(this, getSupportFragmentManager(), centerOfInfluenceActive);
            mViewPager.setAdapter(mPagerAdapter);
            // Tabs are re-bound after setAdapter because setupTabs attaches custom views and touch
            // listeners to the tabs of the adapter in use.
            setupTabs();
            mTabLayout.getTabAt(0).select();
            // The new adapter starts on page 0 without a page-selected event.
            mTabLayout.getTabAt(0).getCustomView().setSelected(true);
            currentPage = 0;
            setTileViewPager(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A non-empty back stack means a child fragment is still on top, so the left icon must
        // stay the close icon; for example, one entry gives true.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        isChangeFragment = backStackEntryCount > 0;
        changeActionBarLeftBg();

    }

    /**
     * Reads the account JSON saved by LogInFragment; when Gson yields no account, or the account
     * has no center of influence, the result is false.
     */
    private boolean isCenterOfInfluencePresent() {
        String json = LogInFragment.getAccountPref(this);
        Gson gson = new Gson();
        Account account = gson.fromJson(json, Account.class);
        if (account != null && account.getCenter_of_influence() != null) {
            return true;
        }
        return false;
    }

    protected void initLayout() {
        setContentView(R.layout.activity_main);
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarSearch = (LinearLayout) findViewById(R.id.action_bar_search);
        mActionBarMain = (LinearLayout) findViewById(R.id.action_bar_main);
        mCancel = (TextView) findViewById(R.id.btn_cancel);
        FontUtils.OpenSans_Regular.apply(this, mCancel);
        mCancel.setOnClickListener(this);

        mLeftActionBarIcon = toolbar.findViewById(R.id.img_action_bar_profile);
        mLeftActionBarIcon.setOnClickListener(this);
        mRightActionBarIcon = (ImageButton) toolbar.findViewById(R.id.img_action_bar_search);
        mRightActionBarIcon.setOnClickListener(this);
        mTitle = (TextView) toolbar.findViewById(R.id.action_bar_title);
        FontUtils.OpenSans_Regular.apply(this, mTitle);
        setSupportActionBar(toolbar);

        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // Captured here so onRestart can later detect a change.
        centerOfInfluenceActive = isCenterOfInfluencePresent();
        mPagerAdapter = new MMQPagerAdapter(this, getSupportFragmentManager(), centerOfInfluenceActive);
        mFrameLayout = (FrameLayout) findViewById(R.id.other_fragment);
        if (mViewPager != null) {
            // Keeps up to three pages on each side of the current one alive, so their fragments
            // are not recreated when tabs switch.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setPagingEnabled(false);
            mViewPager.setAdapter(mPagerAdapter);
        }

        // Must follow setAdapter, because setupWithViewPager builds the tabs from the adapter's
        // pages.
        setupTabs();

        editText = (EditText) findViewById(R.id.edit_input_search);
        editText.setHintTextColor(getResources().getColor(R.color.gray_color));
        FontUtils.OpenSans_Regular.apply(this, editText);
        // Only the keyboard's search action runs performSearch; returning false leaves other
        // actions to default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Runs last because it uses mTabLayout and mViewPager, which are assigned above.
        initFirstTime();
    }

    /**
     * Gives each tab its custom view from the adapter, then adds touch listeners to the tab views
     * at indices 1 to 3 that can swallow a touch before the tab gets selected.
     */
    private void setupTabs() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(mPagerAdapter.getTabView(i));
                }
            }

            // The TabLayout's first child is its strip of tab views, so child i here is the view
            // of tab i.
            LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
            if (linearLayout.getChildAt(1) != null) {
                linearLayout.getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // With a center of influence, touching tab 1 opens CompanyDetailActivity
                        // instead of switching pages, and returning true consumes the touch so the
                        // tab is not selected; SINGLE_TOP reuses the screen if it is already on
                        // top.
                        if (centerOfInfluenceActive) {
                            Intent centerOfInfluenceIntent = new Intent(MainLayoutActivity.this, CompanyDetailActivity.class);
                            centerOfInfluenceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(centerOfInfluenceIntent);
                            return true;
                        }
                        return false;
                    }
                });
            }

            if(linearLayout.getChildAt(2)!=null){
                linearLayout.getChildAt(2).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                         // Tab 2 is selected only when isReQuestLogin returns false; true consumes
                         // the touch.
                         return isReQuestLogin();
                    }
                });
            }

            if(linearLayout.getChildAt(3)!=null){
                linearLayout.getChildAt(3).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Same rule for tab 3: a true result from isReQuestLogin keeps the tab
                        // from being selected.
                        return isReQuestLogin();
                    }
                });
            }

        }
    }

    /**
     * Starts in the plain main state and marks tab 0's custom view selected by hand, because the
     * listener added next only reacts to later page changes.
     */
    private void initFirstTime() {
        handleChangeChildFragment(false, false);
        mTabLayout.getTabAt(0).getCustomView().setSelected(true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTileViewPager(position);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * isSearch picks the search bar or the main bar, animate swaps the pager and child containers,
     * and the right icon is hidden over a child fragment. On return to the pager, setTileViewPager
     * is called for the current page. The field is stored before changeActionBarLeftBg, which
     * reads it.
     */
    @Override
    protected void handleChangeChildFragment(boolean isChangeFragment, boolean isSearch) {
        if (isSearch) {
            mActionBarSearch.setVisibility(View.VISIBLE);
            mActionBarMain.setVisibility(View.GONE);
        } else {
            mActionBarSearch.setVisibility(View.GONE);
            mActionBarMain.setVisibility(View.VISIBLE);
        }
        animate(isChangeFragment);
        if (mRightActionBarIcon != null) {
            mRightActionBarIcon.setVisibility(isChangeFragment ? View.GONE : View.VISIBLE);
        }

        if (!isChangeFragment) {
            setTileViewPager(mViewPager != null ? mViewPager.getCurrentItem() : 0);
        }

        this.isChangeFragment = isChangeFragment;
        changeActionBarLeftBg();
    }

    /**
     * Called with the index of the page that becomes current; empty here.
     */
    protected void setTileViewPager(int position) {
    }

    /**
     * Over a child fragment, or with no stored account, the icon is applied at once by calling
     * onBitmapFailed(null), and cancelRequest then stops a pending avatar load from overwriting
     * it. With an account, the avatar is loaded into the same target.
     */
    private void changeActionBarLeftBg() {
        if (mLeftActionBarIcon != null) {
            if (isChangeFragment) {
                try {
                    if (imageViewTarget != null) {
                        imageViewTarget.setResourceId(R.mipmap.ic_close_video);
                        imageViewTarget.onBitmapFailed(null);
                        Picasso.with(this).cancelRequest(imageViewTarget);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception" + e);
                }

            } else {
                String json = LogInFragment.getAccountPref(this);
                if (TextUtils.isEmpty(json)) {
                    try {
                        if (imageViewTarget != null) {
                            imageViewTarget.setResourceId(R.mipmap.ic_profile);
                            imageViewTarget.onBitmapFailed(null);
                            Picasso.with(this).cancelRequest(imageViewTarget);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception" + e);
                    }
                } else {
                    Gson gson = new Gson();
                    Account account = gson.fromJson(json, Account.class);
                    if (account != null) {
                        // Loads the avatar URL with a fixed query string appended, resized to the
                        // thumbnail dimensions; success sets the bitmap, and failure falls back to
                        // the profile icon through the target.
                        Picasso.with(this)
                                .load(account.getAvatar() + "?sr.dw=350")
                                .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                                .centerInside()
                                .into(imageViewTarget);
                    }

                }
            }
        }
    }

    @Override
    public void updateLatestMessage(Message message, String number) {

    }

    @Override
    public void removeConversation(Message message, String number) {

    }

    @Override
    public void startContactActivityForResult() {

    }

    @Override
    public void addFragment(ConversationFragment conversationFragment) {

    }

    /**
     * Opens the conversation screen for a contact or a group; the contact wins when both are
     * given, and with neither nothing starts.
     */
    @Override
    public void onQuickConversationFragmentItemClick(View view, Contact contact, Channel channel, Integer conversationId, String searchTerm) {
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("CONVERSATION_ID", conversationId);
        intent.putExtra("searchString", searchTerm);
        intent.putExtra("takeOrder", true);
        if (contact != null) {
            intent.putExtra("userId", contact.getUserId());
            intent.putExtra("displayName", contact.getDisplayName());
            startActivity(intent);
        } else if (channel != null) {
            intent.putExtra("groupId", channel.getKey());
            intent.putExtra("groupName", channel.getName());
            startActivity(intent);
        }


    }

    /**
     * When isOnBack returns true, back sends the app to the home launcher. Otherwise it returns
     * from a child fragment or search to the main pager, clears the search text and hides the
     * keyboard.
     */
    @Override
    public void onBackPressed() {
        if (isOnBack()) {
            Utils.returnHomeLauncher(this);
        } else {
            handleChangeChildFragment(false, false);
            if (editText != null)
                editText.setText("");
            Utils.hideKeyboard(this);
        }
    }

    @Override
    public void onClick(View view) {

    }

    protected void performSearch() {
    }

    public void retry() {

    }

    @Override
    public void requestShowLoginDialog() {

    }

    public void showErrorMessageView(String message) {
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    /**
     * The title is parsed as HTML, so markup is rendered and entities decoded.
     */
    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(Html.fromHtml(title));
        }
    }

    /**
     * With toBack true, the frame layout slides in from the right and the main layout is hidden.
     * With false, the main layout is brought to front, slides in from the left, and the frame is
     * hidden. Fill is disabled so each view ends at its laid-out position.
     */
    protected void animate(boolean toBack) {
        if (mFrameLayout != null) {
            if (toBack) {
                Animation anim = AnimationUtils.makeInAnimation(this, false);
                anim.setFillEnabled(false);
                anim.setFillAfter(false);
                mFrameLayout.startAnimation(anim);
            }
            mFrameLayout.setVisibility(toBack ? View.VISIBLE : View.GONE);
        }
        if (mMainLayout != null) {
            if (!toBack) {
                Animation anim = AnimationUtils.makeInAnimation(this, true);
                anim.setFillEnabled(false);
                anim.setFillAfter(false);
                mMainLayout.bringToFront();
                mMainLayout.startAnimation(anim);
            }
            mMainLayout.setVisibility(!toBack ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picasso target for the left toolbar icon, which it treats as an ImageView. A loaded bitmap
     * replaces the icon unless it is recycled, and a failure shows the close or profile icon.
     */
    private class ImageViewTarget implements Target {
        Bitmap mBitmap;
        int resourceId;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null && !bitmap.isRecycled()) {
                this.mBitmap = bitmap;
                ((ImageView) mLeftActionBarIcon).setImageBitmap(bitmap);
            }
        }

        public void setResourceId(int resourceId) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The icon follows isChangeFragment at call time, so a direct call from
            // changeActionBarLeftBg matches the current state.
            resourceId = isChangeFragment ? R.mipmap.ic_close_video : R.mipmap.ic_profile;
            ((ImageView) mLeftActionBarIcon).setImageResource(resourceId);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Reports the last page seen by the pager listener, or 0 after onRestart rebuilt the adapter.
     */
    public int getCurrentPage() {
        return currentPage;
    }
}
