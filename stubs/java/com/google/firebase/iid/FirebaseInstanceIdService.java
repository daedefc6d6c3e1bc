// Stand-in for Firebase Instance ID (not served): the service told that the device token changed.
// The push host (a test acting as the push service) sets the token with FirebaseInstanceId.setToken
// and then calls onTokenRefresh, off the main thread as Firebase does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
