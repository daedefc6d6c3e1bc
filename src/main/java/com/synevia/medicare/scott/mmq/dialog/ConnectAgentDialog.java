/*
 * Lets the user link an agent by typing a six-character pincode, or unlink an agent already
 * linked. show inflates the layout and keeps the widgets, activity, delegate and current agent in
 * static fields that the other methods read, so show must run first and each call replaces the
 * previous dialog's state. With an agent passed in, the editor is locked and a remove button
 * shown; otherwise pincodeChanged sends six typed characters to callGetAgentApi, whose callback
 * colours the board, fills the agent view through updateAgentView and offers the add button. Add
 * and remove report to the delegate and close the dialog.
 */
package com.synevia.medicare.scott.mmq.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AgentInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.view.CircleImageView;
import com.squareup.picasso.Picasso;

public class ConnectAgentDialog {

    /**
     * Receives the outcome of the dialog: onAddAgent gets the agent held when add is pressed,
     * onRemoveAgent is called when remove is pressed, and either call is followed by dismissal.
     */
    public interface ConnectAgentDialogDelegate {
        void onAddAgent(AgentInfo agentInfo);
        void onRemoveAgent();
    }

    /**
     * Views of the most recently shown dialog; show reassigns all of them, so the listeners of any
     * dialog act on the newest set.
     */
    static AlertDialog dialog;
    static LinearLayout agentLayout;
    static LinearLayout pincodeBoard;

    static TextView nameLabel;
    static TextView phoneLabel;
    static TextView emailLabel;
    static TextView agencyLabel;
    static CircleImageView avatarView;
    static Button addAgentButton;
    static Button removeAgentButton;
    static EditText pincodeEditor;
    static TextView errorMessageView;
    static ProgressBar progressBar;

    /**
     * Agent that add would hand to the delegate; null makes add do nothing. It is set by show and
     * updateAgentView and cleared when the pincode gets shorter than six characters or a lookup
     * fails.
     */
    private static AgentInfo agentInfo;
    static ConnectAgentDialogDelegate connectAgentDialogDelegate;

    private static Activity parentActivity;

    /**
     * agentInfo may be null for a new link, or hold an already linked agent, which switches the
     * dialog to its remove mode.
     */
    public static void show(Activity parentActivity, AgentInfo agentInfo, ConnectAgentDialogDelegate connectAgentDialogDelegate) {
        ConnectAgentDialog.parentActivity = parentActivity;
        ConnectAgentDialog.connectAgentDialogDelegate = connectAgentDialogDelegate;

        ConnectAgentDialog.agentInfo = agentInfo;

        LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_connect_agent, null);

        dialog = new AlertDialog.Builder(parentActivity).create();
        dialog.setView(dialogView);

        agentLayout = (LinearLayout) dialogView.findViewById(R.id.agent_layout);
        pincodeBoard = (LinearLayout) dialogView.findViewById(R.id.pincode_board_layout);
        nameLabel = (TextView) dialogView.findViewById(R.id.name_label);
        phoneLabel = (TextView) dialogView.findViewById(R.id.phone_label);
        emailLabel = (TextView) dialogView.findViewById(R.id.email_label);
        agencyLabel = (TextView) dialogView.findViewById(R.id.agency_label);
        avatarView = (CircleImageView) dialogView.findViewById(R.id.avatar_view);
        addAgentButton = (Button) dialogView.findViewById(R.id.add_agent_button);
        removeAgentButton = (Button) dialogView.findViewById(R.id.remove_agent_button);
        pincodeEditor = (EditText) dialogView.findViewById(R.id.pincode_editor);
        errorMessageView = (TextView) dialogView.findViewById(R.id.error_message_view);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);

        addAgentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAgentButtonSelected();
            }
        });

        removeAgentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAgentButtonSelected();
            }
        });

        pincodeEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pincodeChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (agentInfo != null) {
            // The editor is disabled before setText because setText fires the text watcher, and
            // pincodeChanged returns at once for a disabled editor, so showing the stored pincode
            // starts no lookup. In this mode nothing enables the editor again, since no lookup
            // runs.
            pincodeEditor.setEnabled(false);
            pincodeEditor.setText(agentInfo.pincode);
            updateAgentView(agentInfo);
            pincodeEditor.setTextColor(ConnectAgentDialog.parentActivity.getResources().getColor(R.color.connect_agent_okay));
            pincodeBoard.setBackgroundColor(ConnectAgentDialog.parentActivity.getResources().getColor(R.color.connect_agent_okay));
            agentLayout.setVisibility(View.VISIBLE);
            removeAgentButton.setVisibility(View.VISIBLE);
            addAgentButton.setVisibility(View.GONE);
        }

        // Only show the dialog while the activity is still alive
        if (!parentActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Stores the agent even when it is null, which also disables add; for null it returns before
     * touching any view, leaving labels and agent layout as they were. Otherwise the labels are
     * filled and, when an avatar is set, Picasso loads it asynchronously, resized to the thumbnail
     * dimensions, with a default image while loading and a fallback on error; without an avatar
     * the image view keeps its current picture.
     */
    static void updateAgentView(AgentInfo agentInfo) {
        ConnectAgentDialog.agentInfo = agentInfo;
        if (agentInfo == null)
            return;

        ConnectAgentDialog.nameLabel.setText(agentInfo.name);
        ConnectAgentDialog.phoneLabel.setText(agentInfo.phone);
        ConnectAgentDialog.emailLabel.setText(agentInfo.email);
        ConnectAgentDialog.agencyLabel.setText(agentInfo.agency);

        if (agentInfo.avatar != null) {
            Picasso.with(ConnectAgentDialog.parentActivity).load(agentInfo.avatar)
                    .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                    .centerInside()
                    .error(R.mipmap.ic_avatar)
                    .placeholder(R.mipmap.img_avatar_default)
                    .into(ConnectAgentDialog.avatarView);
        }

        agentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Without a known agent, for example before a lookup has succeeded, the button neither calls
     * the delegate nor closes the dialog.
     */
    static void addAgentButtonSelected() {
        if (agentInfo != null) {
            if (connectAgentDialogDelegate != null) {
                connectAgentDialogDelegate.onAddAgent(agentInfo);
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Unlike add, remove needs no agent; it notifies the delegate if one is set and always closes
     * the dialog.
     */
    static void removeAgentButtonSelected() {
        if (connectAgentDialogDelegate != null) {
            connectAgentDialogDelegate.onRemoveAgent();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on every text change. A disabled editor means a lookup is running or a stored agent is
     * shown, so edits are ignored. Exactly 6 characters starts a lookup, fewer resets the colours,
     * hides the agent and error and forgets the agent, and more falls through unchanged.
     */
    static void pincodeChanged() {
        if (!pincodeEditor.isEnabled()) {
            return;
        }

        String text = pincodeEditor.getText().toString();
        if (text.length() == 6) {
            // Disabling the editor blocks edits while the request runs and makes this method
            // return early for any that arrive; the lookup callback enables it again.
            pincodeEditor.setEnabled(false);
            pincodeEditor.setTextColor(parentActivity.getResources().getColor(R.color.ios_light_gray));
            pincodeBoard.setBackgroundColor(parentActivity.getResources().getColor(R.color.ios_light_gray));

            callGetAgentApi();

        } else if (text.length() <= 6) {
            errorMessageView.setVisibility(View.INVISIBLE);
            pincodeEditor.setTextColor(parentActivity.getResources().getColor(R.color.ios_darkgray));
            pincodeBoard.setBackgroundColor(parentActivity.getResources().getColor(R.color.ios_darkgray));
            agentLayout.setVisibility(View.INVISIBLE);
            // Forgetting the agent makes add a no-op until the next lookup succeeds, for example
            // after going from "123456" to "12345" following a match.
            agentInfo = null;
        }
    }

    /**
     * Sends the full editor text, which its only caller has just checked to be six characters
     * long, and shows the progress bar until the callback arrives.
     */
    static void callGetAgentApi() {
        // Look up the agent by the entered pincode
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getAgent(pincodeEditor.getText().toString(), new ApiService.APICallback<AgentInfo>() {
            @Override
            public void callback(AgentInfo result, String code, String message) {
                progressBar.setVisibility(View.INVISIBLE);
                // Only a null result counts as failure; the code and message arguments are not used.
                if (result == null) {
                    // The agent of an earlier lookup no longer matches the pincode, so add does
                    // nothing again.
                    agentInfo = null;
                    errorMessageView.setVisibility(View.VISIBLE);
                    pincodeEditor.setTextColor(parentActivity.getResources().getColor(R.color.red));
                    pincodeBoard.setBackgroundColor(parentActivity.getResources().getColor(R.color.red));
                }
                else
                {
                    // A match colours editor and board with the okay colour and stores the agent
                    // through updateAgentView, which is the agent add later passes to the
                    // delegate.
                    pincodeEditor.setTextColor(parentActivity.getResources().getColor(R.color.connect_agent_okay));
                    pincodeBoard.setBackgroundColor(parentActivity.getResources().getColor(R.color.connect_agent_okay));

                    updateAgentView(result);

                    addAgentButton.setVisibility(View.VISIBLE);
                    removeAgentButton.setVisibility(View.GONE);
                }

                // Both outcomes end with the editor enabled again so the pincode can be changed;
                // deleting a character then takes the shorter-than-six branch of pincodeChanged
                // and resets the view.
                pincodeEditor.setEnabled(true);
            }
        });
    }

}
