/*
 * Builds list screens: a RecyclerView from getLayoutId and getAdapter, optionally inside a
 * pull-to-refresh layout, with Sync results routed to dialogs and data resets. Subclasses supply
 * the layout, adapter, resetData and executeProgress. Pulling down calls onRefresh, which checks
 * the network on MainActivity and then calls resetData. A client error cancels mSync when it is
 * set, and the cancelled task then shows msgError through onResultDialog.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.slibrary.tts.util.RecyclerItemClickListener;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.QuestionSubActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.synevia.medicare.scott.mmq.view.CustomSwipeRefreshLayout;
import com.synevia.medicare.scott.mmq.view.DefaultCustomHeadView;
import com.synevia.medicare.scott.mmq.view.DividerDecoration;

public class BaseListFragment extends BaseFragment implements RecyclerItemClickListener.OnItemClickListener, CustomSwipeRefreshLayout.OnRefreshListener {
    protected static final String TAG = "BaseListFragment";
    protected ProgressDialog mProgressDialog;
    protected RecyclerView mRecyclerView;
    protected CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cancelled by handleError when non-null; a cancelled Sync reports through onCancelled, which
     * passes msgError to onResultDialog.
     */
    protected Sync mSync;
    /**
     * Cleared after each successful result.
     */
    protected String mRequestSearchText;
    /**
     * Set true after an error is handled or shown in a dialog; the next handleError call then only
     * clears it and returns, so of two errors in a row only the first resets data.
     */
    private boolean isMultipleShowDialog = false;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutId must contain swipelayout and recycler_view, which
        // initPullDownRecyclerView looks up.
        View view = inflater.inflate(getLayoutId(), container, false);
        initPullDownRecyclerView(view);
        return view;
    }

    protected void initPullDownRecyclerView(View view) {
        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipelayout);
        //Set support pull down
        swipeRefreshLayout.setRefreshMode(CustomSwipeRefreshLayout.REFRESH_MODE_PULL);
        //Disable the top progress bar
        swipeRefreshLayout.enableTopProgressBar(false);
        //Set keep state, default FALSE
        swipeRefreshLayout.setKeepTopRefreshingHead(false);
        //Custom header view
        swipeRefreshLayout.setCustomHeadview(new DefaultCustomHeadView(getActivity()));
        // Pull-down gestures call onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        // getAdapter returns null here, so the list is empty until a subclass supplies an adapter.
        mRecyclerView.setAdapter(getAdapter());

        // Taps and long presses reach onItemClick and onItemLongPress; the override gives
        // disallow-intercept requests no effect.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // The cast requires a MainActivity host. When offline, the pull head and progress close
        // and an error dialog replaces the refresh.
        if (!((MainActivity) getActivity()).isNetworkConnected()) {
            turnOffProgressBar();
            DialogUtils.createDialogError(getActivity(), this.getString(R.string.network_disconnected));
            return;
        }
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setKeepTopRefreshingHead(true);

        // resetData is a no-op here; subclasses clear their data in it.
        resetData();
        Log.d(TAG, "onRefresh - be called: " + Utils.calledFrom());

    }

    public void updateData(int mPageNo, StoreClient client) {
        // Both arguments are ignored; a new Sync runs executeProgress with mClient.
        new Sync(getActivity()).execute();
    }

    protected StoreClient getClient() {
        return mClient;
    }

    @Override
    public void handleError(Exception error) {
        // Example: the first error while mSync runs sets msgError, cancels the task, closes the
        // progress, resets data and sets the flag; a second error right after only clears the
        // flag.
        if (isMultipleShowDialog) {
            isMultipleShowDialog = false;
            return;
        }

        if (mSync != null) {
            msgError = "Have an error";
            mSync.cancel(true);
        }

        showDialogProgress(false);
        resetData();
        isMultipleShowDialog = true;
    }

    protected void setTitle(String title) {
        // Only a MainActivity host gets the title; any other host is left unchanged.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTitle(title);
        } else if (getActivity() instanceof QuestionSubActivity) {
        }
    }

    protected void initNormalRecyclerView(View view, int bgColor) {
        // Variant without pull-to-refresh: bgColor is a color resource id, and this method does
        // not set swipeRefreshLayout, so turnOffProgressBar then only closes the dialog.
        view.setBackgroundColor(this.getResources().getColor(bgColor));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mRecyclerView.setAdapter(getAdapter());

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        // The search text is cleared once a request succeeds; the pull head and progress then
        // close.
        mRequestSearchText = "";
        turnOffProgressBar();
    }

    @Override
    protected void onResultDialog(String result, String msgError) {
        // The parameter msgError hides the field; only the field is cleared below. Example: result
        // "Server busy" with an empty msgError shows "Server busy"; result EXCEPTION with an empty
        // msgError shows nothing.
        turnOffProgressBar();
        // An error text returned as the result counts as the message when msgError is empty.
        if (TextUtils.isEmpty(msgError) && !EXCEPTION.equals(result))
            msgError = result;
        // A dialog appears only for non-empty text other than SUCCESS. After it, data is reset,
        // the next handleError is skipped and LogInFragment stores an empty account string.
        if (!TextUtils.isEmpty(msgError) && !msgError.equals(SUCCESS)) {
            DialogUtils.createDialogError(getActivity(), msgError);
            this.msgError = "";
            resetData();
            isMultipleShowDialog = true;
            LogInFragment.saveAccToPref(getActivity(), "");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongPress(View view, int position) {
    }

    /**
     * Hook for subclasses to clear their data; called on refresh, on errors and after an error
     * dialog.
     */
    protected void resetData() {
    }

    @Override
    protected String executeProgress(final StoreClient client) {
        return "";
    }

    protected int getLayoutId() {
        return R.layout.fragment_agents;
    }

    /**
     * Read when the RecyclerView is set up, so an override must have its adapter ready by then.
     */
    protected RecyclerView.Adapter getAdapter() {
        return null;
    }

    protected void changeColorPullDownLayout(int bgColor) {
        // Does nothing until initPullDownRecyclerView has set the layout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.changeColorPullDownLayout(bgColor);
        }
    }

    protected void turnOffProgressBar() {
        // Works with or without a pull-to-refresh layout: the head closes only when a layout
        // exists, and the progress dialog closes in either case.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.refreshComplete();
        }

        showDialogProgress(false);
    }

    @Override
    public void onDestroy() {
        // Closes the pull head first; super then unregisters from the client and dismisses the
        // dialog again if it exists.
        turnOffProgressBar();
        super.onDestroy();
    }

    /**
     * No-op here; subclasses that search override it.
     */
    public void getSearchData(int pageNo, String text) {

    }
}
