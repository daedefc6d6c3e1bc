package com.alex.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.synevia.medicare.scott.mmq.utils.DialogUtils;

/**
 * Context-free sizes come from the system display metrics. Only one progress hub is kept at a
 * time.
 */
public final class UIUtil {

    private static ProgressDialog hub;

    private UIUtil() {
    }

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Shows a modal progress dialog that only hideHub closes. A hub still showing is closed first.
     */
    public static void showHub(Context context) {
        hideHub();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        hub = DialogUtils.showProgressDialog(context);
        hub.show();
    }

    /**
     * Safe to call when no hub is shown.
     */
    public static void hideHub() {
        if (hub == null) {
            return;
        }
        try {
            if (hub.isShowing()) {
                hub.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity that showed it is already gone
            e.printStackTrace();
        }
        hub = null;
    }

    /**
     * One-button message dialog. message may be null.
     */
    public static void showMessage(Context context, String message, String buttonText) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(message == null ? "" : message);
        alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
}
