/*
 * Builds and shows the app's alert, progress and form dialogs, with each static method making a
 * fresh dialog from the given context. Three of the error methods share the static
 * alertErrorDialog and do nothing while the one it holds is still showing, so a burst of errors
 * yields a single dialog. The layout-based dialogs inflate a view, attach it, and show it unless
 * the activity is finishing. They then set fonts through FontUtils and wire listeners, and the
 * reset and new-password forms report back through ErrorCallback.
 */
package com.synevia.medicare.scott.mmq.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

/**
 * Show some generals Dialog
 */

public class DialogUtils {

    /**
     * Last error dialog made by the guarded error methods; whether it is still showing decides if
     * a new one may be created. It is held statically, so the guard is shared across activities.
     */
    private static AlertDialog alertErrorDialog;

    /**
     * Returns a spinner dialog that is not shown yet. The caller must call show(), and since
     * neither back nor an outside touch cancels it, the caller must also dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressBar_Theme);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    public static void createDialogError(Context context, String mess) {
        // Skips when context is null or the previous error is still on screen, so repeated
        // failures do not stack dialogs.
        if (context != null && (alertErrorDialog == null || !alertErrorDialog.isShowing())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage(mess);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // OK only closes this dialog; the stored reference stays until the next call
                    // replaces it.
                    dialog.dismiss();
                }
            });

            alertErrorDialog = alertDialogBuilder.create();
            // The context must be an Activity, since it is cast here. On a finishing activity the
            // dialog is stored but not shown, so the guard will not block the next call.
            if (!((Activity) context).isFinishing()) {
                alertErrorDialog.show();
            }
        }
    }

    /**
     * Unlike the other error methods this one neither adds a button nor shows anything. It returns
     * the builder so the caller can add buttons and show it, or null when context is null or an
     * earlier error dialog is still showing.
     */
    public static AlertDialog.Builder createDialogErrorNewPass(Context context, String mess) {
        if (context != null && (alertErrorDialog == null || !alertErrorDialog.isShowing())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage(mess);

            alertErrorDialog = alertDialogBuilder.create();
            return alertDialogBuilder;
        }
        return null;
    }

    public static void createDialogErrorNoTitle(Context context, String mess) {
        if (context != null && (alertErrorDialog == null || !alertErrorDialog.isShowing())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // Empty title instead of "Error"; otherwise it matches the two-argument
            // createDialogError, including the shared guard and the Activity cast.
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage(mess);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertErrorDialog = alertDialogBuilder.create();
            if (!((Activity) context).isFinishing()) {
                alertErrorDialog.show();
            }
        }
    }

    /**
     * Unguarded variant: it neither checks nor updates alertErrorDialog, cannot be dismissed by
     * back or an outside touch, and leaves the reaction to OK entirely to onClick.
     */
    public static void createDialogError(Context context, String title, String mess,
                                         DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(mess);
        alertDialogBuilder.setPositiveButton("OK", onClick);
        alertDialogBuilder.show();
    }


    public static AlertDialog createDialogCityAndState(Activity activity,
                                                       AdapterView.OnItemSelectedListener cityOnItem,
                                                       AdapterView.OnItemSelectedListener stateOnItem,
                                                       View.OnClickListener onFindAgentClick) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_city_and_state, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(true);
        // The view is set on the created dialog rather than on the builder. Fonts and listeners
        // below act on the inflated view, so they take effect whether or not the dialog was shown.
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setView(view);
        if (!activity.isFinishing()) {
            dialog.show();
        }

        // fonts
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.selectTextView));
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.cityTextView));
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.stateTextView));
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.findAgentButton));


        ((Spinner) view.findViewById(R.id.city_spinner)).setOnItemSelectedListener(cityOnItem);
        ((Spinner) view.findViewById(R.id.state_spinner)).setOnItemSelectedListener(stateOnItem);

        // The dialog is returned so the caller's spinner and button handlers can dismiss it;
        // nothing here closes it except a cancel by back or an outside touch.
        view.findViewById(R.id.findAgentButton).setOnClickListener(onFindAgentClick);

        return dialog;
    }

    public static AlertDialog createDialogSuccessSignUp(Activity activity, View.OnClickListener onSignInClickListener, View.OnClickListener onCreateAccountClickListener) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_login, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setView(view);
        if (!activity.isFinishing()) {
            dialog.show();
        }

        // fonts
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.dialog_sign_in_description));
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.tv_dialog_sign));
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.tv_dialog_create_acc));
        FontUtils.OpenSans_Regular.apply(activity, view.findViewById(R.id.tv_dialog_cancel));

        view.findViewById(R.id.tv_dialog_sign).setOnClickListener(onSignInClickListener);

        view.findViewById(R.id.tv_dialog_create_acc).setOnClickListener(onCreateAccountClickListener);

        // Only cancel dismisses here; the sign-in and create-account handlers must close the
        // returned dialog themselves if needed.
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static void createDialogResetPass(final Context context, final ErrorCallback callback) {
        // Wrapping the context applies the KAppBaseDialog theme, and the transparent window
        // background lets the inflated layout draw its own shape.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.KAppBaseDialog));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_reset_pass, null);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.base_transparent_color);
        dialog.setView(view);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        // Looked up once and captured by the OK listener, which reads its text at click time.
        final EditText email = (EditText) view.findViewById(R.id.reset_email);

        view.findViewById(R.id.reset_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input reports an error and still falls through to the dismiss below. With
                // a null callback, the empty and valid cases just close the dialog.
                if (TextUtils.isEmpty(email.getText())) {
                    if (callback != null) {
                        callback.onError("Email is empty");
                    }
                } else {
                    // an invalid email keeps the dialog open
                    if (!LogInFragment.isEmailValid(email.getText().toString())) {
                        if (callback != null) {
                            callback.onError(context
                                    .getString(R.string.error_invalid_email));
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onPostReset(email.getText().toString());
                    }
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.reset_cancel).setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

    }

    public static void createDialogNewPass(final Context context, final ErrorCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.KAppBaseDialog));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same construction as the reset dialog, with a layout holding the password and
        // confirmation fields; its buttons reuse the reset_ok and reset_cancel ids.
        View view = inflater.inflate(R.layout.dialog_new_pass, null);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.base_transparent_color);
        dialog.setView(view);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        final EditText pass = (EditText) view.findViewById(R.id.new_pass);
        final EditText passConfirm = (EditText) view.findViewById(R.id.new_pass_confirm);

        view.findViewById(R.id.reset_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the OK button does nothing and the dialog stays open.
                if (callback == null) {
                    return;
                }
                // Checks run in order and stop at the first failure. With pass "abc" and an empty
                // confirmation, the error is "Confirm Password is empty"; "abc" against "ABC"
                // fails the case-sensitive equals. Every outcome, error or success, then closes
                // the dialog.
                if (TextUtils.isEmpty(pass.getText().toString())) {
                    callback.onError("Password is empty");
                } else if (TextUtils.isEmpty(passConfirm.getText().toString())) {
                    callback.onError("Confirm Password is empty");
                } else if (!passConfirm.getText().toString().equals(pass.getText().toString())) {
                    callback.onError(context
                            .getString(R.string.error_invalid_confirm_password));
                } else {
                    callback.onPostReset(pass.getText().toString());
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.reset_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Reports the result of the two form dialogs. onError gets a message to display, and
     * onPostReset gets the validated email from the reset dialog or the matching new password from
     * the new-password dialog.
     */
    public interface ErrorCallback {
        void onError(String error);

        void onPostReset(String email);
    }

}
