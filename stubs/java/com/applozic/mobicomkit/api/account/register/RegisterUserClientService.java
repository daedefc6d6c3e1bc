// Stand-in for the Applozic chat SDK (not served): updatePushNotificationId stores the new push
// id as the device registration id (see Applozic) and, for a signed-in chat user, registers it
// for that user (MobiComUserPreference).
package com.applozic.mobicomkit.api.account.register;

import android.content.Context;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;

public class RegisterUserClientService {

    private final Context context;

    public RegisterUserClientService(Context context) {
        this.context = context;
    }

    public RegistrationResponse updatePushNotificationId(String pushNotificationId) {
        Applozic.getInstance(context).setDeviceRegistrationId(pushNotificationId);
        MobiComUserPreference user = MobiComUserPreference.getInstance(context);
        if (user.isRegistered()) user.setDeviceRegistrationId(pushNotificationId);
        return new RegistrationResponse();
    }
}
