/*
 * Shows the user's notifications in a pull-to-refresh swipe list whose rows reveal Unread and
 * Delete actions. updateData fetches the list in a background Sync into mItems through loadData,
 * and onResult then attaches a fresh adapter. Every status change goes through updateStatus, which
 * posts the change, clears mItems, reloads the whole list and refreshes the adapter. mItems is the
 * one list shared by the loader, the adapter and the swipe and tap handlers, whose positions index
 * into it. A reply containing "invalid" during a status update sends the user back to the login
 * screen.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.my.slibrary.tts.swipe.SwipeMenu;
import com.my.slibrary.tts.swipe.SwipeMenuCreator;
import com.my.slibrary.tts.swipe.SwipeMenuItem;
import com.my.slibrary.tts.swipe.SwipeMenuListView;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.adapter.NotificationItemAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.NotificationItem;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.synevia.medicare.scott.mmq.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseListFragment implements NotificationItemAdapter.OnItemClick {
    private SwipeMenuListView mListView;
    NotificationItemAdapter mAdapter;
    /**
     * Shared notification list; loadData appends to it, so it must be cleared before a reload or
     * entries repeat.
     */
    protected List<NotificationItem> mItems = new ArrayList<>();

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification_listview;
    }

    @Override
    protected void initPullDownRecyclerView(View v) {
        // The layout must hold these ids with these view types, or the casts throw.
        swipeRefreshLayout = (CustomSwipeRefreshLayout) v.findViewById(R.id.swipelayout);
        swipeRefreshLayout.setRefreshMode(CustomSwipeRefreshLayout.REFRESH_MODE_PULL);
        swipeRefreshLayout.setKeepTopRefreshingHead(false);
        // set listeners. refresh data once pull down
        swipeRefreshLayout.setOnRefreshListener(this);
        mListView = (SwipeMenuListView) v.findViewById(R.id.listView);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // The order in which items are added fixes the index passed to onMenuItemClick: 0 is
            // Unread and 1 is Delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "unread" item
                SwipeMenuItem readItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                readItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // Both menu items take their width from the same dimension resource.
                readItem.setWidth(getResources().getDimensionPixelSize(R.dimen.common_size_40));
                // set item title
                readItem.setTitle("Unread");
                // set item title fontsize
                readItem.setTitleSize(18);
                // set item title font color
                readItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(readItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.common_size_40));
                // set item title
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes mItems directly, which assumes the rows shown match mItems
                // one to one.
                NotificationItem notificationItem = mItems.get(position);
                switch (index) {
                    // Unread sends read=false and keeps the item active.
                    case 0:
                        // mark unread
                        if (notificationItem != null)
                            updateStatus(notificationItem.getId(), false, true);
                        break;
                    // Delete keeps the item's current read flag and sends active=false; the list
                    // shown afterwards is whatever the reload returns.
                    case 1:
                        // delete
                        if (notificationItem != null)
                            updateStatus(notificationItem.getId(), notificationItem.isRead(), false);
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // set MenuStateChangeListener
        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
    }

    @Override
    public void updateData(int type, final StoreClient client) {
        // Only type 2 is handled; any other type does nothing.
        switch (type) {
            case 2:
                // Fetches only when a client is present and nothing is loaded yet. A repeat call
                // with items already shown makes no request, so items must be cleared first, as
                // resetData does, for a reload.
                if (getClient() != null && mItems.isEmpty()) {
                    new Sync(getActivity()) {
                        @Override
                        protected String doInBackground(Void... params) {

                            String data = client.getDataNotification();
                            // An empty reply returns an empty string, and a reply flagged by
                            // Utils.invalidApiMsg returns that message before any parsing.
                            if (TextUtils.isEmpty(data)) {
                                return "";
                            }
                            if (!TextUtils.isEmpty(Utils.invalidApiMsg(data))) {
                                return Utils.invalidApiMsg(data);
                            }

                            try {
                                msgError = loadData(data);
                                // When the server sends a message instead of a list, it is kept in
                                // msgError and returned after cancelling the task. A JSON error is
                                // returned as EXCEPTION in the same way.
                                if (!TextUtils.isEmpty(msgError) && !msgError.equals("SUCCESS")) {
                                    cancel(true);
                                    return msgError;
                                }
                                return "SUCCESS";
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException = " + e);
                                cancel(true);
                                return "EXCEPTION";
                            }
                        }
                    }.execute();
                }
                break;
        }
    }

    @Override
    protected void onResult(String result) {
        // A new adapter is built over mItems after each load, so the list shows whatever loadData
        // appended.
        setAdapter();
        super.onResult(result);
    }

    /**
     * For example, {"data":{"message":"No notifications"}} returns that message and leaves mItems
     * untouched, while {"data":[{...},{...}]} appends two parsed items and returns SUCCESS. If
     * "data" is missing, or is neither an object nor an array, getJSONArray throws JSONException
     * to the caller.
     */
    protected String loadData(String data) throws JSONException {
        JSONObject mJson = new JSONObject(data);
        // an object under "data" carries a message instead of the notification list
        if (mJson.has("data")) {
            JSONObject dataObject = mJson.optJSONObject("data");
            if (dataObject != null) {
                android.util.Log.d("Robin", "dataObject: " + dataObject.getString("message"));
                return dataObject.getString("message");
            }
        }
        JSONArray jsonArray = mJson.getJSONArray("data");
        android.util.Log.d(TAG, "jsonArray: " + jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            NotificationItem item = new NotificationItem();
            item.parseFromJson(jsonArray.getJSONObject(i));
            mItems.add(item);
        }
        return "SUCCESS";
    }

    protected void setAdapter() {
        mAdapter = new NotificationItemAdapter(getActivity(), mItems, this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Converts density-independent pixels using the screen density, truncating to int; 18 dp at
     * density 2.0 gives 36 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * read and active are sent as given: a tap passes (true, true), Unread passes (false, true)
     * and Delete passes (current read, false). The network check needs MainActivity as host.
     */
    private void updateStatus(final String id, final boolean read, final boolean active) {
        if (!((MainActivity) getActivity()).isNetworkConnected()) {
            DialogUtils.createDialogError(getActivity(), getString(R.string.network_disconnected));
            return;
        }
        new Sync(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                if (mClient != null) {
                    // The update call's reply is not inspected; what the user sees comes only from
                    // the reload that follows.
                    mClient.updateDataNotification(id, read, active);
                    try {
                        // The list is cleared before refetching because loadData appends. If the
                        // refetch returns nothing, fails to parse or is rejected, the list stays
                        // empty.
                        mItems.clear();
                        String data = mClient.getDataNotification();
                        if (TextUtils.isEmpty(data)) {
                            return "";
                        }
                        if (!TextUtils.isEmpty(Utils.invalidApiMsg(data))) {
                            return Utils.invalidApiMsg(data);
                        }
                        // loadData's returned message is not used here; any reply that parses
                        // yields SUCCESS.
                        loadData(data);
                        return "SUCCESS";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "EXCEPTION";
                    }

                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // mAdapter must already exist from an earlier onResult when this runs. A result
                // containing "invalid" restarts the login screen and closes the current activity,
                // unless the fragment is already detached.
                mAdapter.refresh(mItems);
                showDialogProgress(false);
                if (result.contains("invalid")) {
                    if (getActivity() == null) {
                        return;
                    }
                    LoginActivity.startLogin(getActivity(), 0);
                    getActivity().finish();
                }
            }
        }.execute();
    }

    @Override
    public void OnClickItem(int pos) {
        // Tapping an unread item marks it read; tapping an item already read sends nothing.
        NotificationItem item = mItems.get(pos);
        if (item == null) {
            return;
        }
        if (!item.isRead()) {
            updateStatus(item.getId(), true, true);
        }
    }

    @Override
    protected void resetData() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads through updateData, which only fetches while mItems is empty.
        updateData(2, mClient);
    }

    @Override
    public void logoutCallback(boolean status) {
        super.logoutCallback(status);
        if (status) {
            resetData();
            if (mListView != null) {
                mListView.deferNotifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the pull-down indicator colour to black each time the fragment resumes.
        changeColorPullDownLayout(getResources().getColor(R.color.black));
    }
}
