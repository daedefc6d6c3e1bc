/*
 * Runs one request off the main thread and reacts to its string result. onCreate takes the
 * application's StoreClient into mClient and registers this fragment for its errors. onDestroy
 * unregisters the fragment and closes any progress dialog. Sync shows the progress dialog, calls
 * executeProgress(mClient) in the background, then sends the returned text to onResult,
 * handleError, the login screen or onResultDialog. Subclasses override executeProgress and those
 * hooks; the defaults here only close the progress dialog.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.synevia.medicare.scott.mmq.MMQApplication;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.callback.MMQErrorCallback;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.Log;

/**
 * Base for fragments that run one background request through the StoreClient and route its string
 * result to the hooks below. It registers itself on creation so client errors reach handleError,
 * and unregisters when destroyed.
 */
public class BaseFragment extends Fragment implements MMQErrorCallback {
    /**
     * Set in onCreate, so a Sync must only start after onCreate has run; it is the client that
     * executeProgress receives.
     */
    protected StoreClient mClient;
    protected ProgressDialog mProgressDialog;
    /**
     * Error text that Sync hands to onResultDialog; BaseListFragment sets it just before
     * cancelling a running task.
     */
    protected String msgError;
    /**
     * Result texts a request returns; onPostExecute compares a result to SUCCESS and EXCEPTION
     * exactly, and EMPTY is what a failed or skipped request yields.
     */
    protected final String SUCCESS = "SUCCESS";
    protected final String ERROR_CODE = "401";
    protected final String INVALID = "INVALID";
    protected final String EXCEPTION = "EXCEPTION";
    protected final String EMPTY = "";

    private String TAG = "BaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = ((MMQApplication) getActivity().getApplication()).getStoreClient();
        mClient.addErrorCallback(this);
    }

    protected void showDialogProgress(boolean isShow) {
        if (isShow) {
            // With no activity there is nothing to attach the dialog to, so the call does nothing.
            if (getActivity() == null) {
                return;
            }

            // Created once and reused for every later show.
            if (mProgressDialog == null)
                mProgressDialog = DialogUtils.showProgressDialog(getActivity());

            // A dialog already showing is dismissed first, so repeated calls never stack dialogs.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            // A finishing activity gets no dialog, but the dialog object is kept.
            if (!getActivity().isFinishing())
                mProgressDialog.show();

        } else {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    protected void onResultDialog(final String result, String msgError) {
        showDialogProgress(false);
    }

    protected void onResult(final String result) {
        showDialogProgress(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the client stops calling back into a destroyed fragment.
        mClient.removeErrorCallback(this);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs on Sync's background thread; this default returns EMPTY, which Sync treats as no result
     * and only closes the progress.
     */
    protected String executeProgress(final StoreClient client) {
        return EMPTY;
    }

    /**
     * Sync passes null for an EXCEPTION result, on the main thread: the progress closes and an
     * error shows. The client's own errors arrive on its thread and only close the progress.
     */
    @Override
    public void handleError(Exception error) {
        showDialogProgress(false);
        if (error == null)
            DialogUtils.createDialogError(getActivity(), "Have an error");
    }

    /**
     * An AsyncTask runs once, so each request needs a new Sync. The result picks the path: empty
     * closes the progress, SUCCESS goes to onResult, EXCEPTION to handleError(null), any text
     * containing lowercase "invalid" logs out and opens the login screen, and any other text goes
     * to onResultDialog.
     */
    public class Sync extends AsyncTask<Void, Void, String> {

        private final Context ctx;

        public Sync(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseData = EMPTY;
            try {
                // Any exception from the subclass request is swallowed below, so the result stays
                // EMPTY.
                responseData = executeProgress(mClient);
            } catch (Exception e) {
                // Failures leave the result empty
            }
            return responseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null)
                return;

            // onPreExecute already runs on the main thread, where runOnUiThread runs the action at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogProgress(true);
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute: " + result);
            if (TextUtils.isEmpty(result)) {
                showDialogProgress(false);
                return;
            }

            if (result.equals(SUCCESS)) {
                onResult(result);
            } else if (result.equals(EXCEPTION)) {
                handleError(null);
            } else if (result.contains("invalid")) {
                // Without an activity the login screen cannot be started, so the result is dropped
                // and the progress is left as it is.
                if (getActivity() == null)
                    return;

                // Subclasses clear their data in logoutCallback before the login screen opens and
                // this activity finishes.
                logoutCallback(true);
                LoginActivity.startLogin(getActivity(),0);
                getActivity().finish();
            } else {
                onResultDialog(result, msgError);
            }
        }

        /**
         * A cancelled task reports here instead of onPostExecute; its result can be null, and then
         * nothing is shown.
         */
        @Override
        protected void onCancelled(final String result) {
            super.onCancelled(result);
            if (result != null)
                onResultDialog(result, msgError);
        }
    }

    /**
     * No-op here; Sync calls it with true just before leaving for the login screen, and subclasses
     * override it to clear their lists.
     */
    public void logoutCallback(boolean isLogOut) {

    }

}
