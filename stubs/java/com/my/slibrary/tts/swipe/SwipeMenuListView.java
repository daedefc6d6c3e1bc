// Stand-in for the "slibrary" SwipeMenuListView (not served): a ListView whose rows swipe left to
// reveal the menu the SwipeMenuCreator builds (one box per item with its title, text size and
// colour, background and width). A tap on an item calls onMenuItemClick(position, menu, index);
// returning false closes the row. One row is open at a time; a touch elsewhere only closes it.
package com.my.slibrary.tts.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartOffset;
    private boolean mSwiping, mEatingTouch;
    /** The swipeable row under the current touch, if any. */
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) onDown(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        return mEatingTouch || startSwipe(ev) || intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEatingTouch) return true;
        if (!mSwiping && startSwipe(ev)) {
            // The list's own press/scroll handling of this gesture ends here.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()), false);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            if (mOnSwipeListener != null) mOnSwipeListener.onSwipeEnd(mTouchRow.mPosition);
            // This stub opens a row only when it is swiped past half its menu width, and the speed
            // of the swipe plays no part. The library's row also opens on a quick fling.
            settle(mTouchRow, mTouchRow.mOffset > mTouchRow.mMenuWidth / 2);
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mEatingTouch = false;
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).mSwipeEnabled
                ? (SwipeMenuLayout) child : null;
        if (mOpenRow != null && !(child == mOpenRow && mDownX >= child.getRight() - mOpenRow.mOffset)) {
            // A touch outside the open menu only closes it.
            settle(mOpenRow, false);
            mEatingTouch = true;
            mTouchRow = null;
        }
    }

    /** Starts a swipe once the touch has moved sideways past the touch slop. */
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) return true;
        if (mTouchRow == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
            // A vertical scroll: no swipe in this gesture, and an open menu closes.
            mTouchRow = null;
            if (mOpenRow != null) settle(mOpenRow, false);
            return false;
        }
        if (Math.abs(dx) <= mTouchSlop || (dx > 0 && mTouchRow.mOffset == 0)) return false;
        mSwiping = true;
        mStartOffset = mTouchRow.mOffset;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (mOnSwipeListener != null) mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
        return true;
    }

    private void settle(SwipeMenuLayout row, boolean open) {
        row.setOffset(open ? row.mMenuWidth : 0, true);
        if (open) {
            mOpenRow = row;
        } else if (mOpenRow == row) {
            mOpenRow = null;
        }
        if (mOnMenuStateChangeListener != null) {
            if (open) {
                mOnMenuStateChangeListener.onMenuOpen(row.mPosition);
            } else {
                mOnMenuStateChangeListener.onMenuClose(row.mPosition);
            }
        }
    }

    private void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index)) {
            settle(row, false);
        }
    }

    private static void moveTo(View view, float x, boolean animate) {
        view.animate().cancel();
        if (animate) {
            view.animate().translationX(x).setDuration(200);
        } else {
            view.setTranslationX(x);
        }
    }

    /** A row: the adapter's view, with the menu beside it off the right edge until swiped in. */
    private class SwipeMenuLayout extends FrameLayout {
        final SwipeMenu mMenu;
        final LinearLayout mMenuView;
        View mContent;
        int mPosition, mOffset, mMenuWidth;
        boolean mSwipeEnabled;

        SwipeMenuLayout(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                // Each item here shows only its title. In the library, an item can also carry an
                // icon above the title.
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                title.setGravity(Gravity.CENTER);
                title.setBackground(item.getBackground());
                final int index = i;
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                });
                mMenuView.addView(title, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setOffset(0, false);
        }

        void setContent(View content) {
            if (content == mContent) return;
            if (mContent != null) removeView(mContent);
            mContent = content;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    params == null ? LayoutParams.WRAP_CONTENT : params.height));
            content.setTranslationX(-mOffset);
        }

        /** offset: how far the menu is swiped in, in px. */
        void setOffset(int offset, boolean animate) {
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            moveTo(mMenuView, mMenuWidth - mOffset, animate);
            if (mContent != null) moveTo(mContent, -mOffset, animate);
        }
    }

    /** Wraps each of the adapter's views in a SwipeMenuLayout; all else goes to the adapter. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                // This stub builds one menu per new row and reuses it for rows of any view type.
                // Its SwipeMenu has no view type for the creator to read, unlike the library's
                // menu, which lets the creator vary the menu by view type.
                if (mMenuCreator != null) mMenuCreator.create(menu);
                row = new SwipeMenuLayout(getContext(), menu);
            } else {
                if (row == mOpenRow) mOpenRow = null;
                row.setOffset(0, false);
            }
            row.mPosition = position;
            row.mSwipeEnabled = !(mAdapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
            row.setContent(mAdapter.getView(position, row.mContent, parent));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
