// Stand-in for Firebase Instance ID (not served): holds the device's push token. The token is
// null until the push host (a test acting as the push service) hands one over with setToken.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** The push host's part: sets the token that getToken returns. */
    public static void setToken(String newToken) {
        token = newToken;
    }
}
