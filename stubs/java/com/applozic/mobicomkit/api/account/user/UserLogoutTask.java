// Stand-in for the Applozic chat SDK (not served): signs the chat user out locally (clears
// MobiComUserPreference) and reports back on the main thread.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

public class UserLogoutTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(Context context);

        void onFailure(Exception exception);
    }

    private final TaskListener listener;
    private final Context context;

    public UserLogoutTask(TaskListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MobiComUserPreference.getInstance(context).setUserId(null);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) listener.onSuccess(context);
    }
}
