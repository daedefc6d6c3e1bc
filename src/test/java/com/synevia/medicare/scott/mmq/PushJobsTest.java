package com.synevia.medicare.scott.mmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.pushnotification.FcmInstanceIDListenerService;
import com.synevia.medicare.scott.mmq.pushnotification.FcmListenerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Push notifications (issue 12): the tests act as the push service, creating the app's Firebase
 * services and handing them a new token or a message, and as the launcher that shows the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Action of the badge broadcast; the fake launcher is registered for it, and badges() keeps
     * only recorded broadcasts with it.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Host keeps the backend in a static field and starts it only when that field is null, so
     * every test class in the JVM shares one backend whose users and keys build up from test to
     * test.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.backend();
    }

    @Test
    public void tokenRefreshRegistersTheTokenLoggedOutThenLoggedIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The chat library's preference is polled rather than asserted at once, so the test does
        // not depend on the registration being finished when the refresh thread ends.
        refreshToken("fcm-guest-1");
        // Logged out: sent to the backend, then the temporary chat user is logged in and registered.
        Host.until(() -> "fcm-guest-1".equals(MobiComUserPreference.getInstance(app).getDeviceRegistrationId()));
        assertEquals("fcm-guest-1", Applozic.getInstance(app).getDeviceRegistrationId());
        // An entry keyed by the token shows the backend received it while nobody was signed in.
        assertTrue(Host.backend().anonymousTokens.containsKey("fcm-guest-1"));

        // The user is signed up with the guest token still stored, so sign-up registers that same
        // token as the user's push key.
        Host.signUp("Rita", "push.refresh@example.com", "secret12");
        // Lets the sign-up's own chat login and push registration finish first.
        Host.until(() -> pushKeys("push.refresh@example.com").contains("fcm-guest-1")
                && "fcm-guest-1".equals(MobiComUserPreference.getInstance(app).getDeviceRegistrationId()));
        // A refresh while signed in must update both stored ids, yet add no anonymous entry for
        // the new token.
        refreshToken("fcm-user-2");
        assertEquals("fcm-user-2", Applozic.getInstance(app).getDeviceRegistrationId());
        assertEquals("fcm-user-2", MobiComUserPreference.getInstance(app).getDeviceRegistrationId());
        assertFalse(Host.backend().anonymousTokens.containsKey("fcm-user-2"));
    }

    @Test
    public void tokenRefreshWhileOfflineSendsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info the device looks offline; the token must still be stored
        // locally.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refreshToken("fcm-offline-1");
        // Waits a while before checking for absence, giving any send time to reach the backend.
        Host.settle(200);
        assertEquals("fcm-offline-1", Applozic.getInstance(app).getDeviceRegistrationId());
        assertFalse(Host.backend().anonymousTokens.containsKey("fcm-offline-1"));
    }

    @Test
    public void chatPushesSetTheBadgeAndOtherPushesAreIgnored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A resolve entry under a made-up launcher package lets the app find a receiver for the
        // badge action; badges() then keeps only broadcasts addressed to that package.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.resolvePackageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), launcher);
        // The service is created directly and each message is handed over on the test thread, as
        // the push service would.
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();

        // Messages carrying AL_KEY count as chat: the first sends a badge of 1, the second 2,
        // giving [1, 2].
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("AL_KEY", "Is my plan still active?"), "m1"));
        assertEquals(Collections.singletonList(1), badges());
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("AL_KEY", "Please call me back"), "m2"));
        assertEquals(Arrays.asList(1, 2), badges());

        // A title-only payload and a null payload are both ignored: the list stays [1, 2] and the
        // unread count stays 2.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Your quote is ready"), "m3"));
        service.onMessageReceived(new RemoteMessage(null, "m4"));
        assertEquals(Arrays.asList(1, 2), badges());
        assertEquals(2, new MessageDatabaseService(app).getTotalUnreadCount());
    }

    @Test
    public void signUpAndLogInRegisterThePushIdWithTheBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The id is set before sign-up and changed to a second value before login, so the two
        // registrations can be told apart in pushKeys.
        Applozic.getInstance(app).setDeviceRegistrationId("fcm-signup-1");
        MainActivity main = Host.signUp("Sam", "push.login@example.com", "secret12");
        Host.until(() -> pushKeys("push.login@example.com").contains("fcm-signup-1"));

        Host.tap(main, R.id.img_action_bar_profile);
        Activity profile = Host.next(main);
        // Logging out turns the profile screen into the login form, so the login fields are found
        // on the same activity.
        Host.tap(profile, R.id.action_bar_logout);
        Host.until(() -> profile.findViewById(R.id.login_button) != null);
        Applozic.getInstance(app).setDeviceRegistrationId("fcm-login-2");
        Host.type(profile, R.id.email, "push.login@example.com");
        Host.type(profile, R.id.password, "secret12");
        Host.tap(profile, R.id.login_button);
        Host.until(() -> pushKeys("push.login@example.com").contains("fcm-login-2"));
    }

    @Test
    public void signUpWithoutAPushIdSendsNone() throws Exception {
        Host.signUp("Nia", "push.none@example.com", "secret12");
        // With no id ever set, the stored id is null and pushKeys gives an empty list because the
        // backend holds no entry for the user.
        assertNull(Applozic.getInstance(RuntimeEnvironment.getApplication()).getDeviceRegistrationId());
        assertEquals(Collections.emptyList(), pushKeys("push.none@example.com"));
    }

    /** The push service's part: hands over a new token, off the main thread as Firebase does. */
    private static void refreshToken(String token) throws Exception {
        // The token is set before the service is built so that onTokenRefresh reads it.
        FirebaseInstanceId.setToken(token);
        FcmInstanceIDListenerService service = Robolectric.buildService(FcmInstanceIDListenerService.class).create().get();
        // The refresh runs on its own thread; Host.until drives the main looper while waiting for
        // it, so anything it posts there can run.
        Thread refresh = new Thread(service::onTokenRefresh);
        refresh.start();
        Host.until(() -> !refresh.isAlive());
    }

    /** The counts the launcher was sent, in order. */
    private static List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(sent.getAction()) && "com.example.launcher".equals(sent.getPackage())) {
                // The -1 default marks a badge broadcast that carried no count; the counts keep
                // broadcast order.
                counts.add(sent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    /** The push keys the backend holds for the user with the given e-mail. */
    private static List<String> pushKeys(String email) throws Exception {
        // Iterates while holding the list's monitor; a copy of the keys is returned so that
        // callers read them after the lock is released.
        synchronized (Host.backend().users) {
            for (JsonObject user : Host.backend().users) {
                if (email.equals(user.get("email").getAsString())) {
                    List<String> keys = Host.backend().pushKeys.get(user.get("id").getAsString());
                    return keys == null ? Collections.<String>emptyList() : new ArrayList<>(keys);
                }
            }
        }
        // An unknown e-mail fails the test rather than returning an empty list.
        throw new AssertionError("no user " + email);
    }
}
