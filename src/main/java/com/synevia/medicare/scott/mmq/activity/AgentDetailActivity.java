/*
 * Shows one agent's profile, decoded from a JSON extra written by startAgentDetail, and wires its
 * actions: dial, email, chat, apply and favorite toggling. onCreate binds the buttons, then
 * initLayout fills the views from the decoded AgentItem, records its id in mAgentId and starts two
 * background Sync tasks, one syncing the agent's details and one reading the chat status.
 * mAgentId, mIsFavorite and chatEnable are shared between the click handlers and those tasks'
 * background steps. The favorite toggle flips mIsFavorite at once and lets handleSetFavorite
 * confirm, correct or undo it from the server reply before the heart icon is redrawn.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.adapter.MyGridAdapter;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.item.AgentItem;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AgentDetailActivity";
    /**
     * Current favorite state; flipped on tap before the server answers, then set from the reply or
     * flipped back by handleSetFavorite.
     */
    private boolean mIsFavorite;

    private ImageView mImgFavorite;
    /**
     * Agent decoded from the launch intent; null when the extra is missing, in which case the call
     * button and the logged-in chat action do nothing.
     */
    private AgentItem agent;
    /**
     * Agent id used by every server call here; stays null if no agent was decoded.
     */
    private String mAgentId;

    private TextView agent_phone;

    private TextView chatNowTV;
    private TextView applyTV;
    /**
     * Address used by the email action; set to an empty string when the agent has none.
     */
    private String agentEmail;

    /**
     * Raw chatEnabled value from the chat-status reply; only the exact text "true" enables the
     * chat button.
     */
    private String chatEnable;

    /**
     * Intent extra key under which the agent travels as Gson JSON.
     */
    public static final String AGENT_DETAIL = "AGENT_DETAIL";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);

        setContentView(R.layout.activity_agent_detail);

        findViewById(R.id.img_close_video_detail).setOnClickListener(this);

        findViewById(R.id.tv_voice_call).setOnClickListener(this);

        chatNowTV = (TextView) findViewById(R.id.tv_chat_now);
        chatNowTV.setOnClickListener(this);

        applyTV = (TextView) findViewById(R.id.tv_apply);
        applyTV.setOnClickListener(this);

        mMainLayout = findViewById(R.id.main_layout);

        // initLayout runs before the connectivity check, so the background tasks are started even
        // when offline and the error dialog only informs the user.
        initLayout();

        if (!isNetworkConnected()) {
            DialogUtils.createDialogError(this, getString(R.string.network_disconnected));
        }
    }

    private void initLayout() {
        // Without an intent nothing is bound, including the favorite button, and no background
        // task starts.
        if (getIntent() == null) {
            return;
        }

        mImgFavorite = (ImageView) findViewById(R.id.img_agent_favorite);
        mImgFavorite.setOnClickListener(this);

        TextView txt_agent_detail_name = (TextView) findViewById(R.id.txt_agent_detail_name);
        TextView txt_agency_name = (TextView) findViewById(R.id.txt_agency_name);
        agent_phone = (TextView) findViewById(R.id.txt_agent_phone);
        TextView txt_agent_email = (TextView) findViewById(R.id.txt_agency_email);
        txt_agent_email.setOnClickListener(this);
        TextView txt_bio = (TextView) findViewById(R.id.txt_agent_bio);
        // Lifts any line cap so the whole bio shows.
        txt_bio.setMaxLines(Integer.MAX_VALUE);
        ImageView imgThumbLarge = (ImageView) findViewById(R.id.img_agent_detail_thumb_large);
        ImageView imgThumbSmall = (ImageView) findViewById(R.id.img_agent_detail_thumb_small);

        FontUtils.OpenSans_Regular.apply(this, txt_agent_detail_name);
        FontUtils.OpenSans_Light.apply(this, txt_agency_name);
        FontUtils.OpenSans_Regular.apply(this, agent_phone);
        FontUtils.OpenSans_Regular.apply(this, txt_agent_email);
        FontUtils.OpenSans_Regular.apply(this, txt_bio);
        FontUtils.OpenSans_Light.apply(this, findViewById(R.id.testimonials));
        FontUtils.OpenSans_Regular.apply(this, findViewById(R.id.tv_voice_call));
        FontUtils.OpenSans_Regular.apply(this, findViewById(R.id.tv_chat_now));

        // Testimonials are laid out two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        agent = getAgentItem(getIntent());

        if (agent != null) {
            mAgentId = agent.getId();
            txt_agent_detail_name.setText(agent.getFirst() + " " + agent.getLast());
            txt_agency_name.setText(agent.getAgency_name());
            // A missing phone prints as "p: " with nothing after it rather than "p: null".
            agent_phone.setText("p: " + (agent.getAgent_phone() != null ? agent.getAgent_phone() : ""));
            agentEmail = agent.getAgent_email() != null ? agent.getAgent_email() : "";
            txt_agent_email.setText("e: " + agentEmail);
            txt_bio.setText(agent.getAgent_bio());
            mIsFavorite = agent.isFavorite();
            // The heart icon starts from the favorite flag carried in the intent, before any
            // server reply.
            setFavoriteBg(mIsFavorite);
            if (agent.getAvatar() != null) {
                Picasso.with(this).load(agent.getAvatar()).into(imgThumbLarge);
            }

            List<VideoItem> testimonials = agent.getAgent_testimonials();

            // With no testimonials the grid gets no adapter and shows nothing.
            if (testimonials != null && !testimonials.isEmpty()) {
                MyGridAdapter adapter = new MyGridAdapter(this, testimonials);
                mRecyclerView.setAdapter(adapter);
            }
        }

        // Runs the client's detail sync for this agent, then defers to the base Sync's own
        // background step; the sync's return value is not read here, and mAgentId is null when no
        // agent was decoded.
        Sync sync = new Sync(this) {
            @Override
            protected String doInBackground(Void... voids) {
                getClient().syncDetailAgent(mAgentId);
                return super.doInBackground(voids);
            }
        };
        sync.execute();

        handleAgentChatStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_agent_favorite:
                // Favoriting needs a login; the state is left untouched when the login dialog is
                // shown instead.
                if (isReQuestLogin()) {
                    createLoginDialog();
                    return;
                }

                if (!isNetworkConnected()) {
                    DialogUtils.createDialogError(this, getString(R.string.network_disconnected));
                }

                // Flip first so handleSetFavorite works with the wanted state; the icon only
                // changes once that task finishes.
                mIsFavorite = !mIsFavorite;
                handleSetFavorite();
                break;

            case R.id.img_close_video_detail:
                finishAnimate();
                break;

            case R.id.tv_chat_now:

                // An empty stored account means the user is not logged in.
                if (TextUtils.isEmpty(LogInFragment.getAccountPref(this))) {
                    createLoginDialog();
                } else if (agent != null) {
                    // The chat target is decoded again from the intent rather than taken from the
                    // agent field; its id and full name open a conversation with the
                    // contextBasedChat and takeOrder flags set.
                    AgentItem item = getAgentItem(getIntent());
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("userId", "" + item.getId());
                    intent.putExtra("displayName", item.getFirst() + " " + item.getLast());
                    intent.putExtra("contextBasedChat", true);
                    intent.putExtra("takeOrder", true);
                    startActivity(intent);
                }

                break;

            case R.id.tv_voice_call:
                if (agent != null) {
                    String phoneNum = agent.getAgent_phone();

                    if (!TextUtils.isEmpty(phoneNum)) {
                        // ACTION_DIAL only prefills the dialer; the user still places the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phoneNum));
                        startActivity(callIntent);
                    }
                }
                break;

            case R.id.txt_agency_email:
                // Opens a chooser of apps that can send, addressed to agentEmail (possibly empty)
                // with a fixed subject.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{agentEmail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.agent_email_subject));
                startActivity(Intent.createChooser(emailIntent, ""));
                break;

            case R.id.tv_apply:
                Intent intent = new Intent(this, ApplyActivity.class);
                // The agent id is passed only when known, so the apply screen may open without
                // one.
                if (!TextUtils.isEmpty(mAgentId)) {
                    intent.putExtra("agentID", mAgentId);
                }
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * No-op on a null context. With SINGLE_TOP, if this screen is already on top of the task no
     * second copy is stacked and the running instance receives the intent.
     */
    public static void startAgentDetail(Context context, AgentItem agent) {
        if (context != null) {
            Intent intent = new Intent(context, AgentDetailActivity.class);
            intent.putExtra(AGENT_DETAIL, new Gson().toJson(agent));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finishAnimate();
    }

    private AgentItem getAgentItem(Intent intent) {
        if (intent == null) return null;

        Bundle bundle = intent.getExtras();
        String json = null;

        if (bundle != null) {
            json = bundle.getString(AGENT_DETAIL);
        }

        // Gson returns null for a null string, so a missing bundle or extra yields a null agent.
        return new Gson().fromJson(json, AgentItem.class);
    }

    private void setFavoriteBg(boolean isFavorite) {

        if (mImgFavorite != null) {
            mImgFavorite.setImageResource(isFavorite ? R.mipmap.ic_heart_red : R.mipmap.ic_heart_white);
            // Only the outline heart is tinted gray, by multiplying its colors; the red heart
            // keeps its own colors.
            if (!isFavorite) {
                mImgFavorite.getDrawable().setColorFilter(getResources().getColor(R.color.gray_color), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Confirms the already flipped mIsFavorite with the server. The background step returns the
     * server's message when the reply code equals ERROR_CODE and an empty string otherwise, so an
     * empty result means the flag is settled and the icon can be redrawn.
     */
    private void handleSetFavorite() {
        Sync sync = new Sync(this) {
            @Override
            protected String doInBackground(Void... voids) {
                if (getClient() != null) {
                    Log.d(TAG, "Agent detail mAgentId " + mAgentId);

                    if (!TextUtils.isEmpty(mAgentId)) {
                        try {
                            String response = getClient().setFavoriteAgent(mAgentId);
                            // No connection gives a null response, read as an empty (bad) reply.
                            JSONObject res = new JSONObject(response != null ? response : "");
                            res = res.getJSONObject("data");
                            // Server-side error: its message becomes the task result and
                            // mIsFavorite keeps the local flip.
                            if (res.getInt("code") == ERROR_CODE) {
                                return res.getString("message");
                            }
                            // The server's message decides the final state: exactly "Added To
                            // Favorites" gives true, any other message gives false.
                            mIsFavorite = res.getString("message").equals("Added To Favorites"); // change status favorite
                        } catch (JSONException e) {
                            Log.e(TAG, "Exception:" + e);
                            // Unconfirmed by the server, so the local flip is undone.
                            mIsFavorite = !mIsFavorite;
                        }
                    } else {
                        // No id to send, so the tap is undone locally.
                        mIsFavorite = !mIsFavorite;
                    }
                }

                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty result redraws the heart; a message containing "invalid" sends the user
                // to login and closes this screen; any other message leaves the icon as it was.
                if (TextUtils.isEmpty(result)) {
                    setFavoriteBg(mIsFavorite);
                } else if (result.contains("invalid")) {
                    LoginActivity.startLogin(AgentDetailActivity.this, LoginActivity.LOGIN);
                    AgentDetailActivity.this.finish();
                }
            }
        };
        sync.execute();
    }

    /**
     * Reads whether chat is allowed for this agent and enables or grays out the chat button.
     * chatEnabled comes from the first element of the reply's data array; a reply that fails to
     * parse leaves chatEnable unchanged.
     */
    private void handleAgentChatStatus() {
        Sync sync = new Sync(this) {
            @Override
            protected String doInBackground(Void... voids) {
                if (getClient() != null && !TextUtils.isEmpty(mAgentId)) {
                    try {
                        String response = getClient().getAgentChatStatus(mAgentId);
                        JSONObject res = new JSONObject(response != null ? response : "");
                        JSONArray data = res.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            JSONObject jsonObject = data.getJSONObject(0);
                            if (jsonObject.getString("chatEnabled") != null)
                                chatEnable = jsonObject.getString("chatEnabled");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e);
                    }
                }

                // Always empty, even after a parse failure, so onPostExecute goes by chatEnable
                // alone.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (TextUtils.isEmpty(result)) {
                    // Null means no usable value and the button stays as the layout defined it;
                    // "true" enables it in white, any other value disables it in gray.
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
                    DialogUtils.createDialogError(AgentDetailActivity.this, result);
                }
            }
        };
        sync.execute();
    }
}
