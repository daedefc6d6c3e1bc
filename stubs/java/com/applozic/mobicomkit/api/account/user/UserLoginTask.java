// Stand-in for the Applozic chat SDK (not served): signs the chat user in locally (marks them
// registered in MobiComUserPreference) and reports back on the main thread. A user without an id
// cannot be registered and fails.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final User user;
    private final TaskListener listener;
    private final Context context;

    public UserLoginTask(User user, TaskListener listener, Context context) {
        this.user = user;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) return false;
        MobiComUserPreference.getInstance(context).setUserId(user.getUserId());
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener == null) return;
        if (result) {
            listener.onSuccess(new RegistrationResponse(), context);
        } else {
            listener.onFailure(new RegistrationResponse(), new Exception("User id is empty"));
        }
    }
}
