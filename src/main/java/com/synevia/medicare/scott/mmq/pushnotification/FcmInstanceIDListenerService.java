/*
 * On each FCM token refresh, stores the new token with Applozic and then runs two independent
 * registrations. When no account is saved, it asks the store backend for a reply to the token, and
 * on the main thread reads a temporary id from it, logs an Applozic user in under that id, and
 * after a successful login sends the stored registration id with PushNotificationTask. When the
 * Applozic user preference already counts as registered, it also sends the token to the Applozic
 * server directly. Both branches may run in one call.
 */
package com.synevia.medicare.scott.mmq.pushnotification;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegisterUserClientService;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.synevia.medicare.scott.mmq.MMQApplication;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "FcmInstanceIDListener";
    private static final String PASS = "PASSWORD_PLACEHOLDER";
    private Context context;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "Found Registration Id:" + refreshedToken);
        // Must come before the login below, because the push task reads this id back with
        // getDeviceRegistrationId.
        Applozic.getInstance(this).setDeviceRegistrationId(refreshedToken);

        if (LogInFragment.getAccountPref(this).isEmpty()) {
            // Called on the thread running onTokenRefresh, before the post, so the reply is
            // already there when the Runnable runs.
            final String nonLoggedInResponse = ((MMQApplication)getApplication()).getStoreClient()
                    .nonLoggedInPushNotificationToken(refreshedToken);

            // Kept in a field so the anonymous Runnable can hand the service to UserLoginTask.
            context = this;
            Handler handler = new Handler(getMainLooper());
            // The login task is started from the main looper, where tasks run with execute((Void)
            // null) are expected to be started.
            handler.post(new Runnable() {
                @Override public void run() {
                    // Null when the backend was out of reach; StoreClient has reported that already.
                    if (nonLoggedInResponse == null) return;
                    try {
                        JSONObject jobj = new JSONObject(nonLoggedInResponse);
                        // getString throws rather than returning null. A missing "data" or
                        // "temporaryId" ends in the logged catch, and no login is attempted.
                        String temporaryId = jobj.getJSONObject("data").getString("temporaryId");
                        if (temporaryId != null) {
                            UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {
                                @Override
                                public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                                    Log.d("Alex", registrationResponse.toString());
                                    PushNotificationTask.TaskListener pushListener = new PushNotificationTask.TaskListener() {
                                        @Override
                                        public void onSuccess(RegistrationResponse registrationResponse) {
                                            if (registrationResponse != null) {
                                                Log.d("Alex PushNotification", registrationResponse.toString());
                                            }

                                        }

                                        @Override
                                        public void onFailure(RegistrationResponse registrationResponse, Exception exception) {

                                        }
                                    };
                                    // Uses the context passed to onSuccess, which shadows the
                                    // field; push registration happens only after a successful
                                    // login.
                                    PushNotificationTask pushNotificationTask = new PushNotificationTask(Applozic.getInstance(context).getDeviceRegistrationId(), pushListener, context);
                                    pushNotificationTask.execute((Void) null);
                                }

                                @Override
                                public void onFailure(RegistrationResponse registrationResponse, Exception exception) {

                                }
                            };
                            // Logs in as an Applozic-authenticated user whose id is the backend's
                            // temporary id and whose password is the class constant.
                            User user = new User();
                            user.setUserId(temporaryId);
                            user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
                            user.setPassword(PASS);
                            UserLoginTask task = new UserLoginTask(user, listener, context);
                            task.execute((Void) null);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "No temporary id in the reply: " + nonLoggedInResponse, e);
                    }
                }
            });
        }

        // Checked on its own rather than as an else, so it runs whether or not the logged-out
        // branch posted a login.
        if (MobiComUserPreference.getInstance(this).isRegistered()) {
            try {
                RegisterUserClientService registerUserClientService = new RegisterUserClientService(this);
                registerUserClientService.updatePushNotificationId(refreshedToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
