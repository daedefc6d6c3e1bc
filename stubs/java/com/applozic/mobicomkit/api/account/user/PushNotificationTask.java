// Stand-in for the Applozic chat SDK (not served): registers the push id (when there is one) via
// RegisterUserClientService and reports back on the main thread.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.applozic.mobicomkit.api.account.register.RegisterUserClientService;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

/**
 * Registers the push id through RegisterUserClientService unless it is empty, then always calls
 * onSuccess; onFailure is never called here.
 */
public class PushNotificationTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final String pushNotificationId;
    private final TaskListener listener;
    private final Context context;
    private RegistrationResponse response;

    public PushNotificationTask(String pushNotificationId, TaskListener listener, Context context) {
        this.pushNotificationId = pushNotificationId;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        response = TextUtils.isEmpty(pushNotificationId) ? new RegistrationResponse()
                : new RegisterUserClientService(context).updatePushNotificationId(pushNotificationId);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) listener.onSuccess(response);
    }
}
