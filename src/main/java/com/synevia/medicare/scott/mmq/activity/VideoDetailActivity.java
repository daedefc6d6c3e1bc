/*
 * Shows one video passed in as JSON inside the starting Intent, embedding its iframe in a
 * full-page HTML document loaded into a video-capable WebView. startDetailVideo serializes the
 * item, and onCreate picks one of two layouts from a boolean extra; both layouts read the item
 * back through getVideoItem and end in loadWeb, which builds the web view and its chrome client.
 * Only the non-agent layout wires the rating bar and the favorite heart, which post to the server
 * through BaseActivity.Sync tasks. The fields webView, webChromeClient and videoLayout are shared
 * with onBackPressed and the fullscreen callback, so they are set during layout setup before those
 * handlers run.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.synevia.medicare.scott.mmq.view.VideoEnabledWebChromeClient;
import com.synevia.medicare.scott.mmq.view.VideoEnabledWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "VideoDetailActivity";
    /**
     * Intent extra key holding the VideoItem as a Gson JSON string; written by startDetailVideo
     * and read by getVideoItem.
     */
    public static final String VIDEO_DETAIL = "VIDEO_DETAIL";
    private VideoEnabledWebView webView;
    private ViewGroup videoLayout;
    private VideoEnabledWebChromeClient webChromeClient;
    private ImageView mImgFavorite;

    /**
     * Intent extra key for the boolean that selects the agent layout, which has no rating bar or
     * favorite heart.
     */
    public static final String VIDEO_DETAIL_IS_AGENT = "VIDEO_DETAIL_IS_AGENT";

    /**
     * Local favorite state: seeded from the item, flipped on each heart tap, then overwritten from
     * the server reply in handleSetFavorite.
     */
    private boolean mIsFavorite;
    /**
     * Set only in the non-agent layout; handleSetFavorite skips the server call while it is empty
     * or null.
     */
    private String mVideoId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // A missing extra defaults to false, so callers that omit it get the full layout with
        // rating and favorite controls.
        boolean agent = getIntent().getBooleanExtra(VIDEO_DETAIL_IS_AGENT, false);

        if (agent)
        {
            setContentView(R.layout.activity_agent_video_detail);
            initLayoutWithAgent();
        }
        else
        {
            setContentView(R.layout.activity_video_detail);
            initLayout();
        }

        // Both layouts are expected to contain this close button, since the listener is attached
        // after either branch.
        findViewById(R.id.img_close_video_detail).setOnClickListener(this);

        if(!isNetworkConnected()){
            DialogUtils.createDialogError(this, getString(R.string.network_disconnected));
        }

        // Portrait is the resting orientation; the fullscreen callback switches to sensor
        // orientation only while a video is fullscreen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Fills the full layout: fonts, description, duration, helpful count, the embedded player, the
     * rating bar and the heart icon. With no intent or no decodable item, only the fonts and the
     * heart listener are applied.
     */
    private void initLayout()
    {
        final RatingBar mRatingBar = (RatingBar)findViewById(R.id.ratingBar);
        mRatingBar.setIsIndicator(true);
        videoLayout = findViewById(R.id.videoLayout);
        mImgFavorite = (ImageView)findViewById(R.id.img_heart);
        mImgFavorite.setOnClickListener(this);

        TextView txtDescription = (TextView) findViewById(R.id.txt_video_description);
        TextView txtDuration = (TextView) findViewById(R.id.txt_video_duration);
        TextView txtHelpful = (TextView) findViewById(R.id.txt_video_helpful);

        FontUtils.OpenSans_Regular.apply(this, txtDescription);
        FontUtils.OpenSans_Regular.apply(this, txtDuration);
        FontUtils.OpenSans_Semibold.apply(this, txtHelpful);

        FontUtils.OpenSans_Regular.apply(this, findViewById(R.id.rate_text));
        FontUtils.OpenSans_Regular.apply(this, findViewById(R.id.favorite_text));

        Intent intent = getIntent();
        if (intent == null)
        {
            return;
        }

        final VideoItem videoItem = getVideoItem(intent);
        if (videoItem != null)
        {
            mVideoId = videoItem.getVideoId();

            txtDescription.setText(videoItem.getDescription());
            // The duration string is parsed with Long.valueOf, so a non-numeric duration throws
            // NumberFormatException here.
            txtDuration.setText(Utils.convertTimeFromDuration(VideoDetailActivity.this, Long.valueOf(videoItem.getDuration())));
            txtHelpful.setText(String.format(getString(R.string.question_video_list_helpful), videoItem.getHelpful()));

            webView = (VideoEnabledWebView) findViewById(R.id.web_video);
            String iframe = videoItem.getIframe();
            loadWeb(iframe);

            mRatingBar.setRating(videoItem.getStarsrating());
            mRatingBar.setStepSize(0.5f);
            // Consumes every touch itself so the indicator-only bar can still be rated. A login
            // prompt takes priority, and only ACTION_UP sets a value.
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true here also swallows the touch, so a user who must log in never
                    // reaches the rating code below.
                    if (isReQuestLogin()){
                        createLoginDialog();
                        return true;
                    }

                    if(!isNetworkConnected()){
                        DialogUtils.createDialogError(VideoDetailActivity.this, getString(R.string.network_disconnected));
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float touchPositionX = event.getX();
                        float width = mRatingBar.getWidth();
                        // Maps the finger's horizontal position to a 0 to 5 scale; on a 300 px
                        // wide bar, a release at x = 150 gives (150 / 300) * 5 = 2.5 stars.
                        float starsf = (touchPositionX / width) * 5.0f;
                        Log.d("Sang", starsf + "");
                        mRatingBar.setRating(starsf);
                        v.setPressed(false);
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setPressed(true);
                    }

                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setPressed(false);
                    }
                    // Always returning true keeps the default RatingBar touch handling from
                    // running.
                    return true;
                }
            });

            // Each rating change, including the one set from the touch listener, is sent to the
            // server through rateVideo.
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Log.d("Sang", "onRatingChanged: " + rating );
                    rateVideo(videoItem.getVideoId(), rating);
                }
            });

            // The heart starts red or white from the item's stored favorite flag.
            mIsFavorite = videoItem.isFavorite();
            if (mImgFavorite != null)
            {
                mImgFavorite.setImageResource(mIsFavorite ? R.mipmap.ic_heart_red:R.mipmap.ic_heart_white);
            }
        }
    }

    /**
     * Posts a star value for a video in the background, sending the float as its String form, for
     * example "2.5".
     */
    private void rateVideo(final String id, final float star){
        new BaseActivity.Sync(this) {
            @Override
            protected String doInBackground(Void... voids) {
                String response = null;
                if (getClient() != null) {

                    response = getClient().ratingVideo(id, String.valueOf(star));
                }

                // When the API helper finds an error message in the reply, that message replaces
                // the raw response as the task result.
                if(!TextUtils.isEmpty(Utils.invalidApiMsg(response))){
                    response = Utils.invalidApiMsg(response);
                }
                return response;
            }

            // Adds nothing beyond the base class handling of the result.
            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);
            }
        }.execute();
    }


    /**
     * Agent variant: shows the item's name rather than its description, plus the duration and
     * player, with no rating or favorite wiring, so mImgFavorite stays null.
     */
    private void initLayoutWithAgent()
    {
        videoLayout = findViewById(R.id.videoLayout);
        TextView txtDescription = (TextView) findViewById(R.id.txt_video_description);
        TextView txtDuration = (TextView) findViewById(R.id.txt_video_duration);

        Intent intent = getIntent();
        if (intent == null)
        {
            return;
        }

        VideoItem videoItem = getVideoItem(intent);
        if (videoItem != null)
        {
            txtDescription.setText(videoItem.getName());
            txtDuration.setText(Utils.convertTimeFromDuration(VideoDetailActivity.this, Long.valueOf(videoItem.getDuration())));

            webView = (VideoEnabledWebView) findViewById(R.id.web_video);
            String iframe = videoItem.getIframe();
            loadWeb(iframe);
        }
    }


    /**
     * Configures the WebView for embedded playback and attaches a chrome client that moves the
     * video between the normal layout and videoLayout when fullscreen is toggled.
     */
    private WebView initWebViewLayout()
    {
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
        // A scale of 1 together with the wide viewport and overview mode lets the page fit the
        // view width.
        webView.setInitialScale(1);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Create the non-video view with a loading view
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);

        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // The chrome client gets the normal content, the fullscreen container, a loading view and
        // the WebView; progress updates are ignored.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
        };

        // The fullscreen container is shown only while fullscreen, and the screen may rotate only
        // then.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                Log.d(TAG, "toggledFullscreen: " + fullscreen);
                videoLayout.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
                setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                Window window = getWindow();
                WindowManager.LayoutParams attrs = window.getAttributes();
                // Both window flags are added on every toggle, whether entering or leaving
                // fullscreen; only the system UI visibility below differs.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.setAttributes(attrs);
                if (fullscreen)
                {
                    getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                else
                {
                    getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(webChromeClient);

        // Call private class InsideWebViewClient
        webView.setWebViewClient(new InsideWebViewClient());
        return webView;
    }

    private void loadWeb(String iframe )
    {
        // Replaces the webView field with the configured instance before any HTML is loaded.
        webView = (VideoEnabledWebView) initWebViewLayout();

        // default screen height and width of device
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Requires the iframe text to contain "width" before "frameborder"; the slice between them
        // holds the original size attributes, which are swapped out.
        int start =iframe.indexOf("width");
        int end = iframe.indexOf("frameborder");
        String fix = iframe.substring(start, end);
        // Sizes the player from the screen; on a 1080 x 1920 display this gives width="756"
        // height="768".
        String changesize = "width=\"" + (int)(screenWidth * 0.7f) + "\" height=\"" + (int)(screenHeight*0.4f) + "\" ";
        iframe = iframe.replace(fix, changesize);

        // Wraps the resized iframe in a black, margin-free page and appends an allowfullscreen
        // attribute and a closing iframe tag directly after the iframe text.
        String html = "<!DOCTYPE html><html> <head> " +
                "<meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" /> " +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> " +
                "<link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" />" +
                "</head> <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0;\"> " + iframe + " allowfullscreen=\"\" ></iframe> </body> </html> ";
        // A fixed base URL is supplied so that relative references in the page, such as the
        // stylesheet link, resolve against it.
        webView.loadDataWithBaseURL("http://vimeo.com", html, "text/html",  "UTF-8", null);
    }

    /**
     * Handles the close button and the heart; a heart tap needs login first, then flips the local
     * state before the server call.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_close_video_detail:
                finishAnimate();
                break;
            case R.id.img_heart:
                if (isReQuestLogin()){
                    createLoginDialog();
                    return;
                }

                if(!isNetworkConnected()){
                    DialogUtils.createDialogError(VideoDetailActivity.this, getString(R.string.network_disconnected));
                }
                // The flip happens before the request, so the icon reflects this optimistic value
                // if the reply cannot be parsed.
                mIsFavorite = !mIsFavorite;
                handleSetFavorite();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the favorite on the server in the background. An error message returned by the task
     * is shown in a dialog; an empty result redraws the heart from mIsFavorite.
     */
    private void handleSetFavorite()
    {
        new BaseActivity.Sync(this)
        {
            @Override
            protected String doInBackground(Void... voids)
            {
                if (getClient() != null)
                {
                    Log.d(TAG, "Favorite VideoId" + mVideoId);
                    if (!TextUtils.isEmpty(mVideoId)) {
                        try {
                            String result = getClient().setFavoriteVideo(mVideoId);
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            int code = jsonData.getInt("code");
                            // An error code sends the server message to onPostExecute, which shows
                            // it instead of updating the icon.
                            if (code == ERROR_CODE) {
                                return jsonData.getString("message");
                            } else {
                                String message = jsonData.getString("message");
                                // The final state is taken from the reply text: only the exact
                                // message "Added To Favorites" counts as favorited, and any other
                                // success message clears it.
                                mIsFavorite = message.equals("Added To Favorites");
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the method still returns an empty
                            // string, so the icon keeps the optimistic toggle.
                            com.synevia.medicare.scott.mmq.utils.Log.e(TAG, "Exception:" + e);
                        }
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                // An empty result means success or a skipped call; mImgFavorite can be null in the
                // agent layout, hence the check.
                if (TextUtils.isEmpty(s))
                {
                    if (mImgFavorite != null)
                    {
                        mImgFavorite.setImageResource(mIsFavorite ? R.mipmap.ic_heart_red:R.mipmap.ic_heart_white);

                    }
                }
                else
                {
                    DialogUtils.createDialogError(VideoDetailActivity.this, s);
                }
            }
        }.execute();
    }

    /**
     * Entry point for opening a video: does nothing if either argument is null, otherwise
     * serializes the item with Gson and starts this activity.
     */
    public static void startDetailVideo(Context context, VideoItem videoItem, boolean isAgent)
    {
        if (videoItem == null || context == null)
        {
            return;
        }

        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VIDEO_DETAIL_IS_AGENT, isAgent);
        intent.putExtra(VIDEO_DETAIL, new Gson().toJson(videoItem));
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, if the chrome client handles it, then steps back in
        // web history; only when neither applies does the activity close with the reverse slide
        // animation.
        if (webChromeClient.onBackPressed()) { }
        else if (webView.canGoBack()) {
            // Hides the fullscreen container before navigating back so it does not stay visible
            // over the previous page.
            videoLayout.setVisibility(View.GONE);
            webView.goBack();
        }
        else {
            super.onBackPressed();
            moveScreenAnimation(DIRECTION_LEFT_TO_RIGHT);
        }
    }

    /**
     * Reverses startDetailVideo by decoding the JSON extra into a VideoItem; a null intent or
     * missing bundle leads to a null result.
     */
    private VideoItem getVideoItem(Intent intent)
    {
        if (intent == null)
        {
            return null;
        }

        String jsonVideo = null;

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            jsonVideo = bundle.getString(VIDEO_DETAIL);
        }

        Gson gson = new Gson();
        // Gson returns null when given a null string, so a missing extra yields null rather than
        // an exception.
        return gson.fromJson(jsonVideo, VideoItem.class);
    }

    /**
     * Keeps link navigation inside this WebView rather than handing URLs to another app.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
