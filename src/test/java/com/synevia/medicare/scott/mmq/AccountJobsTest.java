/*
 * Drives the app under Robolectric from its launch intent, and checks each account flow both on
 * screen and in the backend's stored users, tokens, reset tokens and push keys. The backend is
 * fetched once in startBackend and shared by every test, so each test works with its own e-mail
 * address. Private helpers chain the screens together: splash starts the launcher, welcome gets
 * past the splash and the EULA, signIn opens LoginActivity, logIn submits and returns
 * MainActivity, and loggedIn checks the stored account. Host does the taps, typing and waiting;
 * closed waits for a message and then dismisses its dialog.
 */
package com.synevia.medicare.scott.mmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.applozic.mobicomkit.Applozic;
import com.google.gson.JsonObject;
import com.synevia.medicare.scott.mmq.activity.LaunchFromWebActivity;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.SplashActivity;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.utils.PrefersHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import backend.Backend;

/**
 * The account jobs from the launcher against the backend stand-in: splash and EULA, sign-up,
 * log-in, password reset and log-out, then the checks and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static and shared by all tests; its users list, pushKeys map, routes and reset tokens are
     * read or changed directly.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.backend();
    }

    @Test
    public void splashShowsPolicyThenAcceptOpensSignUp() throws Exception {
        SplashActivity splash = splash();
        // The policy can only show up once the splash delay has passed.
        Host.wait(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        Host.until(() -> Host.screen(splash).contains("Privacy Policy and Disclaimer"));
        assertTrue(Host.screen(splash).contains("It is not a government agency"));
        // Declining leaves the splash view up and stores no acceptance; tapping the splash brings
        // the policy back.
        Host.tap(splash, R.id.policy_disagree);
        assertTrue(splash.findViewById(R.id.splash_view).isShown());
        assertFalse(PrefersHelper.isEulaAccepted(splash));
        Host.tap(splash, R.id.splash_view);
        Host.until(() -> Host.screen(splash).contains("Privacy Policy and Disclaimer"));
        Host.tap(splash, R.id.policy_accept);
        // Accepting moves on to the sign-up form and stores the acceptance.
        Host.until(() -> splash.findViewById(R.id.first_name_edit) != null);
        assertTrue(PrefersHelper.isEulaAccepted(splash));
    }

    @Test
    public void signUpWithAgentAndAvatarOpensTabs() throws Exception {
        // The push id that sign-up must send; loggedIn later looks for it under the new user's id.
        Applozic.getInstance(RuntimeEnvironment.getApplication()).setDeviceRegistrationId("device-su-1");
        SplashActivity splash = welcome(splash());
        Host.tap(splash, R.id.iv_agent);
        Dialog agent = ShadowDialog.getLatestDialog();
        TextView pin = agent.findViewById(R.id.pincode_editor);
        // A known pin fills in the agent line; ZZZ999 then shows the error view, and pressing add
        // leaves no agent on the form.
        pin.setText("MIA101");
        Host.until(() -> Host.screen(splash).contains("Maria Lopez | Sunshine Benefits"));
        pin.setText("ZZZ999");
        Host.until(() -> agent.findViewById(R.id.error_message_view).isShown());
        agent.findViewById(R.id.add_agent_button).performClick(); // no agent has this pincode
        assertFalse(splash.findViewById(R.id.agent_name_label).isShown());
        pin.setText("");
        pin.setText("MIA101");
        // Waits for the add button before checking the full agent line, which now includes the
        // phone.
        Host.until(() -> agent.findViewById(R.id.add_agent_button).isShown());
        assertTrue(Host.screen(splash).contains("Maria Lopez | Sunshine Benefits | 305-555-0101"));
        agent.findViewById(R.id.add_agent_button).performClick();
        // Adding the agent puts its name on the sign-up form.
        assertEquals("Maria Lopez", ((TextView) splash.findViewById(R.id.agent_name_label)).getText().toString());

        // The avatar tap first asks for permissions; choose grants them and picks row 1 of the
        // chooser, which is answered with a picked file.
        Host.tap(splash, R.id.iv_profile);
        choose(splash, 1);
        File photo = photo(File.createTempFile("face", ".jpg"));
        // A null request answers the last screen started for a result, here the one that row 1
        // opened.
        pick(splash, null, new Intent().setData(Uri.fromFile(photo)));
        // uploaded waits until the avatar URL is stored and the progress dialog has closed.
        uploaded(splash);
        // Empties the queue of started screens, so the peek after submit can only see the screen
        // the submit opens.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the permission and gallery screens, answered above
        }

        fill(splash, "Nora", "nora@signup.example", "33101", "Secret1", "Secret1");
        Host.tap(splash, R.id.submit_button);
        Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        JsonObject user = loggedIn(Host.next(splash), "nora@signup.example", "device-su-1");
        // The agent added above is stored on the user as agent_id 11, and the avatar URL stored on
        // the device is the user's avatar.
        assertEquals("11", user.get("agent_id").getAsString());
        assertEquals(PrefersHelper.getPreAvatarImage(splash), user.get("avatar").getAsString());
    }

    @Test
    public void logInFromSignUpScreenOpensMain() throws Exception {
        // The account is made through the backend directly, so this log-in is its first use on the
        // device.
        account("lena@login.example", "Secret1");
        Applozic.getInstance(RuntimeEnvironment.getApplication()).setDeviceRegistrationId("device-li-1");
        MainActivity main = logIn(signIn(splash()), "lena@login.example", "Secret1");
        loggedIn(main, "lena@login.example", "device-li-1");
        // the account's own record, asked for with its token
        String info = ((MMQApplication) main.getApplication()).getStoreClient().getUserInfo();
        // The assertion message is the whole reply, so a failure shows what came back.
        assertTrue(info, info.contains("\"email\":\"lena@login.example\""));
    }

    @Test
    public void resetLinkSetsNewPassword() throws Exception {
        account("rita@reset.example", "OldPass1");
        LoginActivity login = signIn(splash());
        forgot(login, "rita@reset.example");
        closed(login, "A link to reset your password has been sent to rita@reset.example.");
        // The token is read from the backend after the request and opened the way the e-mailed
        // link would be.
        SplashActivity splash = openLink(backend.lastResetToken("rita@reset.example"));
        newPassword("NewPass2", "NewPass2");
        closed(splash, "Your password has been changed.");
        LoginActivity again = signIn(splash);
        // The old password is refused after the change; the new one then logs in, and null skips
        // the push-id check.
        send(again, "rita@reset.example", "OldPass1");
        closed(again, "Incorrect email or password.");
        loggedIn(logIn(again, "rita@reset.example", "NewPass2"), "rita@reset.example", null);
    }

    @Test
    public void logOutShowsSignInAndNextStartGoesToSplash() throws Exception {
        MainActivity main = Host.signUp("Paul", "paul@logout.example", "Secret1");
        // The profile icon opens LoginActivity, which shows the log-out action once it has loaded.
        Host.tap(main, R.id.img_action_bar_profile);
        LoginActivity profile = Host.next(main);
        Host.until(() -> profile.findViewById(R.id.action_bar_logout).isShown());
        Host.tap(profile, R.id.action_bar_logout);
        Host.until(() -> profile.findViewById(R.id.email) != null && profile.findViewById(R.id.email).isShown());
        // Logging out clears the stored account and shows the e-mail field of the sign-in form.
        assertEquals("", LogInFragment.getAccountPref(profile));
        // A fresh launch without an account finishes MainActivity and starts the splash.
        MainActivity next = Host.start(launcher());
        assertTrue(next.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** The form's checks in turn, a taken e-mail, then sign-up inside LoginActivity goes on to MainActivity. */
    @Test
    public void signUpFormChecksThenSignUpInLoginOpensMain() throws Exception {
        // This address already exists, so the first real submit below gets the duplicate answer.
        account("taken@signup.example", "Secret1");
        LoginActivity login = signIn(splash());
        Host.tap(login, R.id.tv_sign_up);
        Host.until(() -> login.findViewById(R.id.first_name_edit) != null);
        String ok = "ivy@signup.example";
        // Each row holds the first name, e-mail, zip, password and confirm, then the field that
        // should carry the error and its text; exactly one value in each row is bad.
        Object[][] cases = {
                {"", ok, "33101", "a", "a", R.id.first_name_edit, "Please enter your first name"},
                {"Ivy", "ivy@", "33101", "a", "a", R.id.email_edit, "Please enter a valid email address"},
                {"Ivy", ok, "331", "a", "a", R.id.zip_edit, "Please enter a valid zip code"},
                {"Ivy", ok, "33101", "", "a", R.id.password_edit, "Please enter a password"},
                {"Ivy", ok, "33101", "a", "", R.id.confirm_password_edit, "Please re-enter your password"},
                {"Ivy", ok, "33101", "a", "b", R.id.confirm_password_edit, "The passwords do not match"}};
        for (Object[] c : cases) {
            fill(login, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            Host.tap(login, R.id.submit_button);
            // The error is cleared after each row, so the next row's error can only come from its
            // own submit.
            assertEquals(c[6], error(login, (Integer) c[5]));
            ((TextView) login.findViewById((Integer) c[5])).setError(null);
        }
        // No failed check reached the backend.
        assertNull(user(ok));
        fill(login, "Ivy", "taken@signup.example", "33101", "Secret1", "Secret1");
        Host.tap(login, R.id.not_refered_button);
        // The taken address is refused with a message; the valid one then goes on to MainActivity.
        closed(login, "An account with this email address already exists.");
        fill(login, "Ivy", ok, "33101", "Secret1", "Secret1");
        Host.tap(login, R.id.not_refered_button);
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        loggedIn(Host.next(login), ok, null);
    }

    /** A camera photo is uploaded; a picked file that cannot be read ends the upload and its progress. */
    @Test
    public void avatarFromCameraAndFailedPick() throws Exception {
        SplashActivity splash = welcome(splash());
        Host.tap(splash, R.id.iv_profile);
        // Row 0 is the camera; its intent names the output file, so a photo is written there
        // before the result is returned.
        choose(splash, 0);
        Intent camera = shadowOf(splash).peekNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(shot.getPath()));
        pick(splash, camera, null);
        String avatar = uploaded(splash);
        // The backend keeps the upload under uploads/ as a PNG.
        assertTrue(avatar.startsWith(backend.baseUrl() + "uploads/") && avatar.endsWith(".png"));

        Host.tap(splash, R.id.iv_profile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Row 1 again, answered with a path that does not exist.
        pick(splash, null, new Intent().setData(Uri.fromFile(new File(shot.getPath() + "-gone.jpg"))));
        // Waits for the progress dialog to be the latest dialog and closed; the earlier avatar
        // must still be the stored one.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(avatar, PrefersHelper.getPreAvatarImage(splash));
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        account("omar@login.example", "Secret1");
        LoginActivity login = signIn(splash());
        // An empty submit fails on the e-mail first; once the e-mail is typed, it fails on the
        // password.
        Host.tap(login, R.id.login_button);
        assertEquals("This email address is invalid", error(login, R.id.email));
        Host.type(login, R.id.email, "omar@login.example");
        Host.tap(login, R.id.login_button);
        assertEquals("This password is invalid", error(login, R.id.password));
        send(login, "omar@login.example", "Secret2");
        closed(login, "Incorrect email or password.");
        // The login route is swapped for one that throws, and the finally puts the original back
        // so the shared backend is whole again.
        Backend.Handler up = backend.handler("login");
        backend.route("login", r -> {
            throw new IllegalStateException("login is down");
        });
        try {
            send(login, "omar@login.example", "Secret1");
            // A backend failure shows the app's general error message.
            closed(login, "Have an error");
        } finally {
            backend.route("login", up);
        }
        // No progress dialog is left showing after any of the failures.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        // No account is stored and no screen is started.
        assertEquals("", LogInFragment.getAccountPref(login));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** A bad e-mail, an expired link, and new passwords that differ reopen the dialog. */
    @Test
    public void resetRefusesBadEmailExpiredLinkAndMismatch() throws Exception {
        account("sam@reset.example", "OldPass1");
        LoginActivity login = signIn(splash());
        // An invalid address keeps the forgot dialog open behind the message.
        Dialog ask = forgot(login, "sam@");
        closed(login, "This email address is invalid");
        assertTrue(ask.isShowing());
        ask.dismiss();
        forgot(login, "sam@reset.example");
        closed(login, "A link to reset your password has been sent");

        // An arbitrary token gets the expired message.
        SplashActivity expired = openLink("0123456789abcdef");
        closed(expired, "This reset link has expired. Please request a new one.");

        SplashActivity splash = openLink(backend.lastResetToken("sam@reset.example"));
        // Different new passwords show the mismatch message instead of changing the password.
        newPassword("NewPass2", "NewPass3");
        assertTrue(Host.screen(splash).contains("The passwords do not match"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK on the mismatch message, the new-password dialog is shown again.
        Host.settle(50);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.new_pass).isShown());
        // The stored password is still the old one.
        assertEquals("OldPass1", user("sam@reset.example").get("password").getAsString());
    }

    private static Intent launcher() {
        // The package's launch intent, the same one the home screen would use.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The launcher's MainActivity sends a user with no account to the splash. */
    private static SplashActivity splash() throws Exception {
        MainActivity main = Host.start(launcher());
        // Finishing shows that MainActivity handed off instead of showing its tabs.
        assertTrue(main.isFinishing());
        return Host.next(main);
    }

    /** The sign-up form once the splash has passed, after the EULA's Accept when it asks. */
    private static SplashActivity welcome(SplashActivity splash) throws Exception {
        Host.wait(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        // The EULA only asks until it has been accepted once, so either screen can come first.
        Host.until(() -> splash.findViewById(R.id.policy_accept) != null || splash.findViewById(R.id.first_name_edit) != null);
        if (splash.findViewById(R.id.policy_accept) != null) {
            Host.tap(splash, R.id.policy_accept);
        }
        Host.until(() -> splash.findViewById(R.id.first_name_edit) != null);
        return splash;
    }

    /** The sign-in form that the sign-up screen's "Login" opens. */
    private static LoginActivity signIn(SplashActivity splash) throws Exception {
        welcome(splash);
        Host.tap(splash, R.id.login_button);
        LoginActivity login = Host.next(splash);
        Host.until(() -> login.findViewById(R.id.email) != null);
        return login;
    }

    /**
     * Submits and returns the screen started next, MainActivity.
     */
    private static MainActivity logIn(LoginActivity login, String email, String password) throws Exception {
        send(login, email, password);
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Host.next(login);
    }

    /** MainActivity open with its tabs, the account and its token stored, the push id (if given) sent. */
    private static JsonObject loggedIn(MainActivity main, String email, String pushId) throws Exception {
        assertTrue(main.findViewById(R.id.tab_layout).isShown());
        JsonObject user = user(email);
        // The stored account contains the e-mail, and the stored token is the backend's apiToken
        // for this user.
        assertTrue(LogInFragment.getAccountPref(main).contains(email));
        assertEquals(user.get("apiToken").getAsString(), LogInFragment.getTokenPref(main));
        if (pushId != null) {
            // The push key may arrive after MainActivity opens, so it is waited for.
            Host.until(() -> backend.pushKeys.containsKey(user.get("id").getAsString()));
            assertTrue(backend.pushKeys.get(user.get("id").getAsString()).contains(pushId));
        }
        return user;
    }

    /** The message shown on the screen, then closed. */
    private static void closed(Activity activity, String message) throws Exception {
        Host.until(() -> Host.screen(activity).contains(message));
        // Dismisses the latest dialog, which is taken to be the one showing the message.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String error(Activity form, int field) {
        // String.valueOf turns a missing error into "null", so the comparison with the expected
        // text fails.
        return String.valueOf(((TextView) form.findViewById(field)).getError());
    }

    private static void send(LoginActivity login, String email, String password) throws Exception {
        Host.type(login, R.id.email, email);
        Host.type(login, R.id.password, password);
        Host.tap(login, R.id.login_button);
    }

    private static void fill(Activity form, String first, String email, String zip, String password, String confirm) {
        // The last name is always Tester.
        Host.type(form, R.id.first_name_edit, first);
        Host.type(form, R.id.last_name_edit, "Tester");
        Host.type(form, R.id.email_edit, email);
        Host.type(form, R.id.zip_edit, zip);
        Host.type(form, R.id.password_edit, password);
        Host.type(form, R.id.confirm_password_edit, confirm);
    }

    /** Grants the permissions the avatar tap asked for, then picks a chooser row. */
    private static void choose(Activity form, int row) throws Exception {
        // Robolectric records the permission request as a screen started for a result; its names
        // are granted and answered with two GRANTED results.
        Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int granted = PackageManager.PERMISSION_GRANTED;
        pick(form, asked, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted, granted}));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
    }

    /** Returns the result of the screen asked for (the last one when request is null). */
    private static void pick(Activity form, Intent request, Intent result) throws Exception {
        Intent asked = request != null ? request : shadowOf(form).peekNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the given data, then settles so the activity's handling can run.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, result);
        Host.settle(50);
    }

    private static String uploaded(Activity form) throws Exception {
        // A non-empty stored avatar together with a closed latest dialog marks the upload as done.
        Host.until(() -> !PrefersHelper.getPreAvatarImage(form).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        return PrefersHelper.getPreAvatarImage(form);
    }

    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 JPEG is enough to be decoded and uploaded.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the forgot-password dialog and sends the e-mail; returns the dialog. */
    private static Dialog forgot(LoginActivity login, String email) throws Exception {
        Host.tap(login, R.id.forget_password);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.reset_email)).setText(email);
        ask.findViewById(R.id.reset_ok).performClick();
        Host.settle(50);
        return ask;
    }

    /** The e-mailed reset link opened on the device, up to the screen MainActivity sends it to. */
    private static SplashActivity openLink(String token) throws Exception {
        // The reset URL is opened as a browsable VIEW intent and resolved to the app's activity
        // that handles it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mmq.api.example/mmq/reset?token=" + token))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        LaunchFromWebActivity web = Host.start(view);
        Host.until(() -> shadowOf(web).peekNextStartedActivity() != null);
        // Two hops: first the screen LaunchFromWebActivity starts, then the SplashActivity that
        // screen starts.
        return Host.next(Host.next(web));
    }

    private static void newPassword(String password, String confirm) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.new_pass)).setText(password);
        ((TextView) dialog.findViewById(R.id.new_pass_confirm)).setText(confirm);
        dialog.findViewById(R.id.reset_ok).performClick();
        Host.settle(50);
    }

    /** An account made earlier, on another device. */
    private static void account(String email, String password) throws Exception {
        // Registers through the backend's HTTP route, without the app, so the account already
        // exists before the test's screens.
        new URL(backend.baseUrl() + "register-user/0/data?first_name=Ann&last_name=Tester&zip=33101&email="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + password).openStream().close();
    }

    private static JsonObject user(String email) {
        // Searched under the list's own lock; gives null when no user has this e-mail.
        synchronized (backend.users) {
            return backend.users.stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().orElse(null);
        }
    }
}
