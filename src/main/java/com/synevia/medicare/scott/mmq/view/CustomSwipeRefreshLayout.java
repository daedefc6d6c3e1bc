package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh built on the support SwipeRefreshLayout. Its spinner serves as the pull-down
 * head in every mode, so the refresh mode, the top progress bar and a custom head view are
 * accepted but change nothing.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public static final int REFRESH_MODE_SWIPE = 1;
    public static final int REFRESH_MODE_PULL = 2;

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    /**
     * false hides the spinner as soon as the listener has started the refresh; true keeps it
     * until refreshComplete.
     */
    private boolean keepTopRefreshingHead;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshMode(int mode) {
    }

    public void enableTopProgressBar(boolean enable) {
    }

    public void setCustomHeadview(View headView) {
    }

    public void setKeepTopRefreshingHead(boolean keep) {
        keepTopRefreshingHead = keep;
    }

    @Override
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
                if (!keepTopRefreshingHead) {
                    setRefreshing(false);
                }
            }
        });
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * bgColor is a colour value. The spinner disc takes it and the arrow turns black or white,
     * whichever reads on it.
     */
    public void changeColorPullDownLayout(int bgColor) {
        setProgressBackgroundColorSchemeColor(bgColor);
        int luminance = (Color.red(bgColor) * 299 + Color.green(bgColor) * 587 + Color.blue(bgColor) * 114) / 1000;
        setColorSchemeColors(luminance < 128 ? Color.WHITE : Color.BLACK);
    }
}
