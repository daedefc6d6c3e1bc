/*
 * Plays an embedded video from an HTML snippet passed as an intent extra, inside a
 * VideoEnabledWebView that can switch to fullscreen. onCreate paints the window black, loads the
 * layout, reads the snippet and hands it to loadWeb, which configures the WebView and its
 * fullscreen-aware chrome client, resizes the snippet's iframe to the screen and loads the wrapped
 * page. The screen is locked to portrait except while a video is fullscreen, when the chrome
 * client's callback frees the orientation and dims system UI. Back first goes to the chrome
 * client, then steps back through WebView history, then closes the screen.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.synevia.medicare.scott.mmq.view.VideoEnabledWebChromeClient;
import com.synevia.medicare.scott.mmq.view.VideoEnabledWebView;

public class AlexVideoDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AlexVideoDetailActivity";
    /**
     * Set only when the intent carries HTML; back handling uses it together with webChromeClient.
     */
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Full-screen video container, shown only while fullscreen is on.
     */
    private ViewGroup videoLayout;
    private String mVideoId;

    /**
     * Intent extra key holding the HTML snippet.
     */
    public static final String VIDEO_DETAIL = "VIDEO_DETAIL";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        setContentView(R.layout.activity_alex_video_detail);


        initLayoutWithAgent();

        findViewById(R.id.img_close_video_detail).setOnClickListener(this);
        if (!isNetworkConnected()) {
            DialogUtils.createDialogError(this, getString(R.string.network_disconnected));
        }

        // Portrait by default; only the fullscreen callback changes it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sends a star rating for a video, as text. The background step returns the message from
     * Utils.invalidApiMsg when it is non-empty, otherwise the raw response, which is null without
     * a client; onPostExecute adds nothing to the base behaviour.
     */
    private void rateVideo(final String id, final float star) {
        Sync sync = new Sync(this) {
            @Override
            protected String doInBackground(Void... voids) {
                String response = null;
                if (getClient() != null) {
                    response = getClient().ratingVideo(id, String.valueOf(star));
                }

                if (!TextUtils.isEmpty(Utils.invalidApiMsg(response))) {
                    return Utils.invalidApiMsg(response);
                }

               return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        };
        sync.execute();
    }

    private void initLayoutWithAgent() {
        // Bound before the intent check because the fullscreen callback and back handling use it.
        videoLayout = findViewById(R.id.videoLayout);
        if (getIntent() == null) {
            return;
        }

        String content = getHtmlString(getIntent());

        // With no HTML extra the WebView is left unconfigured and nothing loads.
        if (content != null) {
            webView = (VideoEnabledWebView) findViewById(R.id.web_video);
            loadWeb(content);
        }
    }

    private WebView initWebViewLayout() {
        VideoEnabledWebView webView = (VideoEnabledWebView) findViewById(R.id.web_video);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // The chrome client is given both layouts, a loading view and the WebView; progress
        // updates are ignored.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                Log.d(TAG, "toggledFullscreen: " + fullscreen);
                // Entering fullscreen shows the video container, allows any sensor orientation,
                // sets the fullscreen and keep-screen-on flags and dims the system bars; leaving
                // reverses each step and relocks portrait.
                videoLayout.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
                setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags = fullscreen ? attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN : attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags = fullscreen ? attrs.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : attrs.flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);

                if (fullscreen) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new InsideWebViewClient());
        return webView;
    }

    private void loadWeb(String htmlVideo) {
        webView = (VideoEnabledWebView) initWebViewLayout();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Resize the embedded iframe to fit the screen
        String find = htmlVideo.substring(htmlVideo.indexOf("width"), htmlVideo.indexOf("frameborder"));
        String replace = "width=\"" + ((int)(width * 0.7f)) + "\" height=\"" + ((int)(height * 0.4f)) + "\" ";
        String result = htmlVideo.replace(find, replace);

        // The text added after the snippet closes the iframe tag with allowfullscreen, so the
        // snippet is expected to end inside an unclosed iframe start tag.
        String embeddedHTML = "<!DOCTYPE html><html> <head> <meta charset=\"UTF-8\"><meta name=\"viewport\" " +
                "content=\"target-densitydpi=high-dpi\" /> <meta name=\"viewport\" content=\"width=device-width, initial" +
                "-scale=1\"> <link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" " +
                "href=\"hdpi.css\" /></head> <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0;\"> "
                +  result + " allowfullscreen=\"\" ></iframe> </body> </html> ";
        // Relative references such as hdpi.css resolve against this base URL.
        webView.loadDataWithBaseURL("http://vimeo.com", embeddedHTML, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_video_detail:
                finishAnimate();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    public static void showVideo(Context context, String htmlVideo) {
        if (htmlVideo != null && context != null) {
            Intent intent = new Intent(context, AlexVideoDetailActivity.class);
            intent.putExtra(VIDEO_DETAIL, htmlVideo);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The chrome client is asked first; a false return means it did not consume the press.
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                videoLayout.setVisibility(View.GONE);
                webView.goBack();
            } else {
                // Closing uses the left-to-right animation, the reverse of the entry animation.
                super.onBackPressed();
                moveScreenAnimation(DIRECTION_LEFT_TO_RIGHT);
            }
        }
    }

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private String getHtmlString(Intent intent) {
        // Null when the intent has no extras or no snippet.
        if (intent == null) return null;

        Bundle bundle = intent.getExtras();
        String html = null;

        if (bundle != null) {
            html = bundle.getString(VIDEO_DETAIL);
        }

        return html;
    }
}
