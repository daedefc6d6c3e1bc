// Stand-in for the Applozic chat SDK (not served): updatePushNotificationId stores the new push
// id as the device registration id (see Applozic).
package com.applozic.mobicomkit.api.account.register;

import android.content.Context;

import com.applozic.mobicomkit.Applozic;

public class RegisterUserClientService {

    private final Context context;

    public RegisterUserClientService(Context context) {
        this.context = context;
    }

    public RegistrationResponse updatePushNotificationId(String pushNotificationId) {
        Applozic.getInstance(context).setDeviceRegistrationId(pushNotificationId);
        return new RegistrationResponse();
    }
}
