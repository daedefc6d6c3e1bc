/*
 * Shows the stored account's center of influence: agency name, address, phone, email, bio and
 * avatar. From here the user can dial, email, chat, apply or toggle a favorite. onCreate wires the
 * click targets and initLayout binds and styles the views. The stored account JSON is then parsed,
 * and setDataToUI fills the views and records the id, email and details that the click handlers
 * read. handleAgentChatStatus and handleSetFavorite each run a server request in a Sync task, then
 * apply the reply to the chat button or the heart icon. They share mAgentId, chatEnable and
 * mIsFavorite with the rest of the class.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.item.Account;
import com.synevia.medicare.scott.mmq.item.AgentItem;
import com.synevia.medicare.scott.mmq.item.CenterOfInfluence;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AgentDetailActivity";
    /**
     * Extra key under which startAgentDetail stores an AgentItem as JSON and getAgentItem reads it
     * back.
     */
    public static final String AGENT_DETAIL = "AGENT_DETAIL";
    private ImageView mImgFavorite;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvEmail;
    private TextView tvCompanyBio;
    private AgentItem agent;
    private TextView applyTV;
    /**
     * Raw value written by the chat-status request; only the exact string "true" enables the chat
     * button.
     */
    private String chatEnable;
    private ImageView ivAgencyAvatar;
    private TextView chatNowTV;
    /**
     * Shared by the favorite tap and the favorite request; it starts false and changes only
     * through the tap and the server reply.
     */
    private boolean mIsFavorite;
    /**
     * Company id as text, set by setDataToUI; until then the chat-status request is skipped,
     * favorite taps are undone and apply sends no agentID.
     */
    private String mAgentId;
    private String agentEmail;
    /**
     * Null until setDataToUI runs; while it is null the call and chat taps do nothing.
     */
    private CenterOfInfluence companyDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);
        setContentView(R.layout.activity_company_details);
        findViewById(R.id.img_close_company_detail).setOnClickListener(this);
        findViewById(R.id.tv_voice_call).setOnClickListener(this);
        chatNowTV = (TextView) findViewById(R.id.tv_chat_now);
        chatNowTV.setOnClickListener(this);
        applyTV = (TextView) findViewById(R.id.tv_apply);
        applyTV.setOnClickListener(this);
        mMainLayout = findViewById(R.id.main_layout);
        // initLayout must run before setDataToUI, which writes into the views it looks up.
        initLayout();
        // Being offline only shows a dialog; loading continues from the stored account.
        if (!isNetworkConnected())
            DialogUtils.createDialogError(CompanyDetailActivity.this, getString(R.string.network_disconnected));
        // The details come from the account saved in preferences, not from the launching intent.
        String accountJson = LogInFragment.getAccountPref(this);
        Account account = new Gson().fromJson(accountJson, Account.class);
        // With no stored account or no center of influence, the views keep their layout defaults
        // and companyDetail stays null.
        if (account != null && account.getCenter_of_influence() != null) {
            setDataToUI(account.getCenter_of_influence());
        }
    }

    private void initLayout() {

        if (getIntent() == null) {
            return;
        }
        mImgFavorite = (ImageView) findViewById(R.id.img_agent_favorite);
        mImgFavorite.setOnClickListener(this);
        tvName = ((TextView) findViewById(R.id.txt_agent_detail_name));
        tvAddress = ((TextView) findViewById(R.id.txt_agency_name));
        tvPhone = ((TextView) findViewById(R.id.txt_agent_phone));
        tvEmail = ((TextView) findViewById(R.id.txt_agency_email));
        tvEmail.setOnClickListener(this);
        tvCompanyBio = ((TextView) findViewById(R.id.txt_agent_bio));
        // Lifts any line cap from the layout so the whole bio shows.
        tvCompanyBio.setMaxLines(Integer.MAX_VALUE);
        ivAgencyAvatar= ((ImageView) findViewById(R.id.img_agent_detail_thumb_large));
        FontUtils.OpenSans_Regular.apply(this, tvName);
        FontUtils.OpenSans_Light.apply(this, tvAddress);
        FontUtils.OpenSans_Regular.apply(this, tvPhone);
        FontUtils.OpenSans_Regular.apply(this, tvEmail);
        FontUtils.OpenSans_Regular.apply(this, tvCompanyBio);
        FontUtils.OpenSans_Light.apply(this, findViewById(R.id.testimonials));
        FontUtils.OpenSans_Regular.apply(this, findViewById(R.id.tv_voice_call));
        FontUtils.OpenSans_Regular.apply(this, findViewById(R.id.tv_chat_now));
        // Two-column grid for the testimonials list; no adapter is attached here.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        final RecyclerView mListTestimonial = (RecyclerView) findViewById(R.id.recycler_view);
        mListTestimonial.setLayoutManager(gridLayoutManager);
        // mAgentId is not yet set at this point, so this run sends no request and leaves the chat
        // button as laid out. setDataToUI starts the check again once the id is known.
        handleAgentChatStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_company_detail:
                // The close button and the back key both leave through finishAnimate.
                finishAnimate();
                break;
            case R.id.tv_voice_call:
                if (companyDetail != null) {
                    String phoneNumber = companyDetail.getAgencyPhone();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // ACTION_DIAL opens the dialer with the number filled in, and the user
                        // still places the call. Taps before the data loads, or with an empty
                        // phone, do nothing.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(callIntent);
                    }
                }
                break;
            case R.id.tv_apply:
                Intent intent = new Intent(this, ApplyActivity.class);
                // Apply always opens; the agentID extra is added only once the company id is
                // known.
                if (!TextUtils.isEmpty(mAgentId)) {
                    intent.putExtra("agentID", mAgentId);
                }
                startActivity(intent);
                break;
            case R.id.tv_chat_now:
                // The stored account JSON serves as the sign-in check, and an empty value means
                // not signed in.
                String token = LogInFragment.getAccountPref(this);
                if (TextUtils.isEmpty(token)) {
                    createLoginDialog();
                } else {
                    if (companyDetail != null) {
                        // userId is the company id in text form; contextBasedChat and takeOrder
                        // are passed on for ConversationActivity.
                        Intent intentChat = new Intent(this, ConversationActivity.class);
                        intentChat.putExtra("userId", companyDetail.getId() + "");
                        intentChat.putExtra("displayName",
                                companyDetail.getAgencyName());
                        intentChat.putExtra("contextBasedChat",true);
                        intentChat.putExtra("takeOrder",true);
                        this.startActivity(intentChat);
                    }
                }

                break;
            case R.id.img_agent_favorite:
                // When not signed in, show the login dialog and send nothing.
                if (isReQuestLogin()) {
                    createLoginDialog();
                    return;
                }
                // The offline dialog does not stop the request below.
                if (!isNetworkConnected())
                    DialogUtils.createDialogError(CompanyDetailActivity.this, getString(R.string.network_disconnected));
                // Toggled before the request so the tap flips the state at once. handleSetFavorite
                // overwrites it from the server reply, and undoes the toggle if the id is empty or
                // the JSON fails to parse.
                mIsFavorite = !mIsFavorite;
                handleSetFavorite();
                break;
            case R.id.txt_agency_email:

                // Addresses agentEmail as set by setDataToUI, with a fixed subject, through a
                // chooser with an empty title.
                final Intent intentEmail = new Intent(Intent.ACTION_SEND);
                intentEmail.setType("plain/text");
                intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{agentEmail});
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.agent_email_subject));
                startActivity(Intent.createChooser(intentEmail, ""));
                break;
        }
    }


    /**
     * Serializes the item with Gson under AGENT_DETAIL and starts AgentDetailActivity.
     * FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top, and a null context
     * does nothing.
     */
    public static void startAgentDetail(Context context, AgentItem item) {
        if (context != null) {
            Intent intent = new Intent(context, AgentDetailActivity.class);
            String json = new Gson().toJson(item);
            intent.putExtra(AGENT_DETAIL, json);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finishAnimate();
    }

    /**
     * Reverses startAgentDetail by parsing the JSON under AGENT_DETAIL back into an AgentItem.
     * With no extras the JSON stays null and Gson returns null.
     */
    private AgentItem getAgentItem(Intent intent) {
        String json = null;
        if (intent == null)
            return null;
        Bundle extra = intent.getExtras();
        if (extra != null) {
            json = extra.getString(AGENT_DETAIL);
        }
        return new Gson().fromJson(json, AgentItem.class);
    }

    /**
     * A favorite gets the red heart; otherwise the white heart is multiplied with the gray color.
     */
    private void setFavoriteBg(boolean isFavorite) {
        if (mImgFavorite != null) {
            mImgFavorite.setImageResource(isFavorite ? R.mipmap.ic_heart_red : R.mipmap.ic_heart_white);
            if (!isFavorite) {
                mImgFavorite.getDrawable().setColorFilter(getResources().getColor(R.color.gray_color), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Each call sends one request. The result string is empty on success or when nothing was sent,
     * and otherwise holds the server's error message.
     */
    private void handleSetFavorite() {
        new Sync(this) {
            @Override
            protected String doInBackground(Void... params) {
                if (getClient() != null) {
                    Log.d(TAG, "Agent detail mAgentId " + mAgentId);
                    if (!TextUtils.isEmpty(mAgentId)) {
                        try {
                            String response = getClient().setFavoriteAgent(mAgentId);
                            // No connection gives a null response, read as an empty (bad) reply.
                            JSONObject json = new JSONObject(response != null ? response : "").getJSONObject("data");
                            // When data.code equals ERROR_CODE, the message goes to onPostExecute
                            // and mIsFavorite keeps the tap's value.
                            if (json.getInt("code") == ERROR_CODE) {
                                return json.getString("message");
                            }
                            // Only the exact message "Added To Favorites" counts as favorite; any
                            // other message clears it.
                            mIsFavorite = json.getString("message").equals("Added To Favorites");
                        } catch (JSONException e) {
                            Log.e(TAG, "Exception:" + e);
                            // Unconfirmed by the server, so the local flip is undone.
                            mIsFavorite = !mIsFavorite;
                        }
                    } else {
                        // No company id yet, so nothing is sent and the tap is undone.
                        mIsFavorite = !mIsFavorite;
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty result redraws the heart from mIsFavorite, including the kept flip when
                // getClient() was null. An error containing "invalid" opens login and closes this
                // screen; other errors change nothing visible.
                if (TextUtils.isEmpty(result)) {
                    setFavoriteBg(mIsFavorite);
                } else if (result.contains("invalid")) {
                    LoginActivity.startLogin(CompanyDetailActivity.this, LoginActivity.LOGIN);
                    finish();
                }

            }
        }.execute();
    }

    /**
     * Shows the title and message with a single Ok button that closes the activity.
     */
    private void showErrorAlertDialog(String title, String msg) {

        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();

    }

    /**
     * Stores the details for the click handlers before filling the views. mAgentId must be set
     * before handleAgentChatStatus runs so its request has an id.
     */
    private void setDataToUI(CenterOfInfluence companyDetail) {
        this.companyDetail = companyDetail;
        // Appending "" turns the id into text, so 42 becomes "42".
        mAgentId = companyDetail.getId() + "";
        agentEmail = companyDetail.getAgencyEmail();
        handleAgentChatStatus();
        tvCompanyBio.setText(companyDetail.getAgencyBio());
        tvName.setText(companyDetail.getAgencyName());
        tvEmail.setText(("e: " + companyDetail.getAgencyEmail()));
        // Parts are joined with bare commas, as in "12 Main St,Springfield,IL"; a null part shows
        // as "null".
        tvAddress.setText(companyDetail.getAddress() + "," + companyDetail.getCity() + "," + companyDetail.getState());
        tvPhone.setText(("p: " + companyDetail.getAgencyPhone()));
        // Picasso loads the avatar only for a non-empty URL; otherwise the layout's image stays.
        if (!TextUtils.isEmpty(companyDetail.getAgencyAvatar())){
            Picasso.with(this).load(companyDetail.getAgencyAvatar()).into(ivAgencyAvatar);
        }
    }

    /**
     * Asks the server whether chat is enabled for mAgentId and sets the chat button from the first
     * entry of the reply's data array.
     */
    private void handleAgentChatStatus() {
        new BaseActivity.Sync(this) {
            @Override
            protected String doInBackground(Void... params) {
                if (getClient() != null && !TextUtils.isEmpty(mAgentId)) {
                    try {
                        String response = getClient().getAgentChatStatus(mAgentId);
                        // A null response becomes "" and fails to parse, which is logged and
                        // leaves chatEnable unchanged.
                        JSONObject json = new JSONObject(response != null ? response : "");
                        JSONArray array = json.getJSONArray("data");
                        // Only element 0 is read; an empty array leaves chatEnable as it was.
                        if (array != null && array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            if (object.getString("chatEnabled") != null) {
                                chatEnable = object.getString("chatEnabled");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e);
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (TextUtils.isEmpty(result)) {
                    // A null chatEnable (never fetched, or a parse failure) leaves the button as
                    // it is; any value other than "true" disables it and grays the text.
                    if (chatEnable != null) {
                        if (chatEnable.equals("true")) {
                            chatNowTV.setEnabled(true);
                            chatNowTV.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            chatNowTV.setEnabled(false);
                            chatNowTV.setTextColor(getResources().getColor(R.color.gray_color));
                        }
                    }
                } else {
                    DialogUtils.createDialogError(CompanyDetailActivity.this, result);
                }


            }
        }.execute();
    }
}
