/*
 * onShowCustomView and onHideCustomView move the page's fullscreen view into activityVideoView and
 * back out again. isVideoFullscreen, videoView and videoViewCallback hold the one current
 * fullscreen session between those two calls. onBackPressed ends that session through the same
 * hide path. The optional ToggledFullscreenCallback is told true after showing and false after
 * hiding.
 */
package com.synevia.medicare.scott.mmq.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows an HTML5 video fullscreen: the page's custom view is put into the activity's video
 * layout while the rest of the activity is hidden, and put back on exit or Back. Needs a
 * hardware-accelerated window.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;

    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The new view is turned down by telling WebView it is already hidden, and the current
        // session is left as it is.
        if (isVideoFullscreen) {
            // only one fullscreen view at a time
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        // Both are kept until onHideCustomView, which needs the view to remove it and the callback
        // to tell WebView that fullscreen has ended.
        videoView = view;
        videoViewCallback = callback;

        // INVISIBLE, not GONE, so the page keeps its layout size while the video covers it.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The older overload ignores requestedOrientation and takes the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Also reached from onBackPressed; a hide with no session, or a second hide, does nothing.
        if (!isVideoFullscreen) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        if (videoViewCallback != null) {
            // WebView is told only after the view has left the layout.
            videoViewCallback.onCustomViewHidden();
        }
        isVideoFullscreen = false;
        videoView = null;
        videoViewCallback = null;

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The given view is made visible and shown while the video loads; without one,
        // WebChromeClient's own result is returned.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * True when Back was used to leave fullscreen; false when the caller should handle it.
     */
    public boolean onBackPressed() {
        // Routing through onHideCustomView keeps the state reset and the fullscreen callback the
        // same as a hide started by the page.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
