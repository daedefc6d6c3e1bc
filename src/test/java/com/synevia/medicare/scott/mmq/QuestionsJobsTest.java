package com.synevia.medicare.scott.mmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.QuestionSubActivity;
import com.synevia.medicare.scott.mmq.activity.QuestionsItemListActivity;
import com.synevia.medicare.scott.mmq.activity.ShareFriendActivity;
import com.synevia.medicare.scott.mmq.activity.VideoDetailActivity;
import com.synevia.medicare.scott.mmq.fragment.QuestionsFragment;
import com.synevia.medicare.scott.mmq.fragment.QuestionsItemListFragment;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.view.QuestionSubCell;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.Backend;

/** Issue 8: the Questions tab, the video detail and share-with-a-friend, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsJobsTest {

    /**
     * The backend is started once for the JVM and shared, which is why every test below signs up a
     * different e-mail.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.backend();
    }

    /** Dashboard buttons; Education, a category, a video and back; How to use; pull-to-refresh. */
    @Test
    public void questionsTab() throws Exception {
        MainActivity main = Host.signUp("Quinn", "quinn@q8.example", "pw12345");
        // Waits for the footer to show so the dashboard is built before its texts are read.
        Host.until(() -> main.findViewById(R.id.liFooter).isShown());
        String dashboard = Host.screen(main);
        for (String shown : new String[]{"Medicare Questions", "Get a Quote", "Prescription Drug Card",
                "Shop Medicare Plans", "Educational Videos", "How to Use This App", "Share with a Friend"}) {
            // The whole dump is the failure message, so a missing label shows what was on screen
            // instead.
            assertTrue(shown, dashboard.contains(shown));
        }

        Host.tap(main, R.id.educational);
        QuestionSubActivity grid = Host.next(main);
        String categories = Host.screen(grid);
        // The three names must appear next to each other in this order in the dump; the how-to
        // category must not appear in the grid.
        assertTrue(categories, categories.contains("| Medicare Basics | Medicare Advantage | Drug Coverage |"));
        assertFalse("the first category is How to use", categories.contains("How to Use the App"));

        cell(grid, "Medicare Basics").title_label.performClick();
        // open() is used instead of Host.next so the controller is kept for the pause, stop,
        // restart and resume below.
        ActivityController<QuestionsItemListActivity> list = open(grid);
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        // Waiting on laid-out children, not on the adapter count, makes sure the rows exist before
        // the screen is read and tapped.
        Host.until(() -> rows.getChildCount() == 2);
        String videos = Host.screen(list.get());
        assertTrue(videos, videos.contains("| Medicare Basics | Hospital insurance explained"));
        assertTrue(videos, videos.contains("Medical insurance for doctor visits"));
        assertFalse(videos, videos.contains("Part D"));

        // Position 1 is the second video; its detail must show that video's description and
        // duration.
        tapRow(rows, 1);
        // Pausing and stopping the list, as the system does when another activity covers it, lets
        // the resume below replay the return from the detail screen.
        list.pause().stop();
        VideoDetailActivity video = Host.next(list.get());
        assertTrue(Host.screen(video).contains("| Medical insurance for doctor visits and outpatient care. | 2:45 |"));
        Host.tap(video, R.id.img_close_video_detail);
        list.restart().resume();
        // The reload runs off the main thread; the list shown changes only on the main thread.
        long end = System.currentTimeMillis() + 2000;
        // Sleeps without driving the main looper for up to two seconds: if the reload touched the
        // adapter from its own thread, the count would change here; since the list changes only on
        // the main thread, it must still be 0.
        while (rows.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(0, rows.getAdapter().getItemCount());
        // Driving the looper until the progress dialog closes applies the reload; 2 rows before,
        // cleared to 0, reloaded to 2, whereas appending would give 4.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("the list reloads, not doubles", 2, rows.getAdapter().getItemCount());

        Host.tap(main, R.id.howto);
        // How to use opens a fragment inside MainActivity, not a new activity; its root view is
        // the RecyclerView itself.
        Fragment howTo = main.getSupportFragmentManager().findFragmentById(R.id.other_fragment);
        assertTrue(howTo instanceof QuestionsItemListFragment);
        Host.until(() -> ((RecyclerView) howTo.getView()).getChildCount() == 2);
        String howToScreen = Host.screen(main);
        assertTrue(howToScreen, howToScreen.contains("| How to Use the App | A short tour of the app"));
        assertTrue(howToScreen, howToScreen.contains("How to search for a licensed agent"));
        // Back removes the how-to fragment so the Questions tab's view is the one pulled below.
        main.onBackPressed();

        // The dashboard title is changed in the backend's data and restored in finally, because
        // later tests share the same data.
        JsonObject dash = Host.backend().data.getAsJsonObject("dashboard");
        dash.addProperty("title", "Medicare Questions Today");
        try {
            // The Questions fragment's root view is the swipe layout that pullDown drags.
            pullDown(questions(main).getView());
            Host.until(() -> Host.screen(main).contains("| Medicare Questions Today |"));
        } finally {
            dash.addProperty("title", "Medicare Questions");
        }
    }

    /** Get a Quote shows the error of a failed welcome request and opens no empty screen. */
    @Test
    public void getAQuoteShowsAFailedWelcome() throws Exception {
        MainActivity main = Host.signUp("Gwen", "gwen@q8.example", "pw12345");
        Host.until(() -> main.findViewById(R.id.coupons) != null && main.findViewById(R.id.coupons).isShown());
        // The field is private, so it is read by reflection and any dialog it holds is dismissed
        // before the failure is triggered.
        Field left = DialogUtils.class.getDeclaredField("alertErrorDialog");
        left.setAccessible(true);
        if (left.get(null) != null) {
            ((Dialog) left.get(null)).dismiss(); // one left open by an earlier test holds back a new one
        }
        // The working handler is saved first and put back in finally, so later tests get a working
        // welcome route.
        Backend.Handler up = Host.backend().handler("get-medicare-advantage-welcome");
        Host.backend().route("get-medicare-advantage-welcome", r -> {
            throw new IllegalStateException("welcome is down");
        });
        try {
            Host.tap(main, R.id.coupons);
            // The progress dialog alone also adds [dialog] to the dump, so the wait also requires
            // that the latest dialog is not a ProgressDialog.
            Host.until(() -> Host.screen(main).contains("[dialog]") && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        } finally {
            Host.backend().route("get-medicare-advantage-welcome", up);
        }
        // The failure must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The embed, description and duration show; a rating and the heart are kept by the server. */
    @Test
    public void videoDetail() throws Exception {
        MainActivity main = Host.signUp("Vera", "vera@q8.example", "pw12345");
        Host.until(() -> main.findViewById(R.id.liFooter).isShown());
        Host.tap(main, R.id.educational);
        QuestionSubActivity grid = Host.next(main);
        cell(grid, "What is Medicare Part A").title_label.performClick();
        VideoDetailActivity video = Host.next(grid);

        // The WebView's shadow records the last loadDataWithBaseURL call, so the base URL and
        // embed markup can be checked without rendering.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) video.findViewById(R.id.web_video)).getLastLoadDataWithBaseURL();
        assertEquals("http://vimeo.com", page.baseUrl);
        assertTrue(page.data, page.data.contains("<iframe src=\"https://player.vimeo.com/video/100003\" width="));
        assertTrue(page.data, page.data.contains("allowfullscreen=\"\" ></iframe>"));
        assertTrue(Host.screen(video).contains("| Hospital insurance explained: what Part A covers and what it costs. | 3:00 |"));

        RatingBar stars = video.findViewById(R.id.ratingBar);
        // A new video starts at 5 stars.
        assertEquals(5f, stars.getRating(), 0.01f);
        // Touching at 70% of the bar's width sets the rating that the reopened detail later reads
        // back as 3.5.
        touch(stars, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5);
        touch(stars, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 5);
        // Waits for the dialog shown while the rating is saved to close.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageView heart = video.findViewById(R.id.img_heart);
        heart.performClick();
        // heartOf compares the resource the drawable was made from, so the wait ends once the red
        // heart is shown.
        Host.until(() -> heartOf(heart) == R.mipmap.ic_heart_red);
        Host.tap(video, R.id.img_close_video_detail);

        // The detail is reopened from the category list, so its rating and heart come back from
        // the server, not from the first screen.
        cell(grid, "Medicare Basics").title_label.performClick();
        QuestionsItemListActivity list = Host.next(grid);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Host.until(() -> rows.getChildCount() == 2);
        tapRow(rows, 0);
        VideoDetailActivity again = Host.next(list);
        assertEquals("the server kept the rating", 3.5f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        ImageView heartAgain = again.findViewById(R.id.img_heart);
        assertEquals("the server kept the favourite", R.mipmap.ic_heart_red, heartOf(heartAgain));
        heartAgain.performClick();
        // Tapping the red heart must turn it white again, so the favourite works in both
        // directions.
        Host.until(() -> heartOf(heartAgain) == R.mipmap.ic_heart_white);
    }

    /** After logging out, the heart and the stars ask the user to log in and change nothing. */
    @Test
    public void videoAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity main = Host.signUp("Lou", "lou@q8.example", "pw12345");
        Host.until(() -> main.findViewById(R.id.liFooter).isShown());
        Host.tap(main, R.id.img_action_bar_profile);
        LoginActivity profile = Host.next(main);
        Host.tap(profile, R.id.action_bar_logout);
        // SIGN IN showing means the profile screen now shows the login form, so the user is logged
        // out.
        Host.until(() -> Host.screen(profile).contains("SIGN IN"));

        Host.tap(main, R.id.educational);
        QuestionSubActivity grid = Host.next(main);
        cell(grid, "What is Medicare Part A").title_label.performClick();
        VideoDetailActivity video = Host.next(grid);
        ImageView heart = video.findViewById(R.id.img_heart);
        heart.performClick();
        // A fixed wait, not a condition, because the heart must stay white while the login dialog
        // is checked.
        Host.settle(300);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.tv_dialog_sign));
        assertEquals(R.mipmap.ic_heart_white, heartOf(heart));
        login.findViewById(R.id.tv_dialog_cancel).performClick();

        RatingBar stars = video.findViewById(R.id.ratingBar);
        // Only a lift at 20% of the width is sent, which would lower the rating if accepted; it
        // must stay 5.
        touch(stars, MotionEvent.ACTION_UP, stars.getWidth() * 0.2f, 5);
        Host.settle(300);
        assertEquals(5f, stars.getRating(), 0.01f);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog object must be shown for the stars, distinct from the one cancelled above.
        assertTrue(again != login && again.isShowing());
        again.findViewById(R.id.tv_dialog_sign).performClick();
        // The dialog's sign button must ask for LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    /** An e-mail typed in Share with a Friend is invited and the server's message shows. */
    @Test
    public void shareWithAFriend() throws Exception {
        MainActivity main = Host.signUp("Sam", "sam@q8.example", "pw12345");
        Host.until(() -> main.findViewById(R.id.liFooter).isShown());
        Host.tap(main, R.id.sharefriend);
        ShareFriendActivity share = Host.next(main);
        Host.type(share, R.id.share_mail, "pal@q8.example");
        Host.tap(share, R.id.action_bar_send);
        Host.until(() -> Host.screen(share).contains("[dialog] | Your invitation has been sent to pal@q8.example."));
        // The field is emptied after a successful send.
        assertEquals("", ((TextView) share.findViewById(R.id.share_mail)).getText().toString());
        JsonObject sent = invitation("pal@q8.example");
        // The invitation must carry the sender's user id, found through the apiToken stored for
        // the sender's e-mail.
        assertEquals(Host.backend().user(tokenOf("sam@q8.example")).get("id"), sent.get("user_id"));
    }

    /** An empty or malformed e-mail is marked on the field and nothing is sent. */
    @Test
    public void shareRefusesABadEmail() throws Exception {
        MainActivity main = Host.signUp("Sid", "sid@q8.example", "pw12345");
        Host.until(() -> main.findViewById(R.id.liFooter).isShown());
        Host.tap(main, R.id.sharefriend);
        ShareFriendActivity share = Host.next(main);
        TextView mail = share.findViewById(R.id.share_mail);
        for (String bad : new String[]{"", "pal.q8.example"}) {
            // The error is cleared first, so each pass checks an error set by its own send.
            mail.setError(null);
            Host.type(share, R.id.share_mail, bad);
            Host.tap(share, R.id.action_bar_send);
            // The empty and the @-less addresses must each put the validation message on the field
            // and show no dialog.
            assertEquals(share.getString(R.string.welcome_error_validate_email), String.valueOf(mail.getError()));
            assertFalse(Host.screen(share).contains("[dialog]"));
        }
        // No invitation exists for the malformed address, so none was sent.
        assertNull(invitation("pal.q8.example"));
    }

    /**
     * Returns the first invitation for the address, or null when there is none; reads under the
     * list's monitor.
     */
    private static JsonObject invitation(String email) throws Exception {
        synchronized (Host.backend().invitations) {
            for (JsonObject i : Host.backend().invitations) {
                if (i.get("email").getAsString().equals(email)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the user's apiToken by e-mail; an unknown e-mail fails the test.
     */
    private static String tokenOf(String email) throws Exception {
        synchronized (Host.backend().users) {
            for (JsonObject u : Host.backend().users) {
                if (u.get("email").getAsString().equals(email)) {
                    return u.get("apiToken").getAsString();
                }
            }
        }
        throw new AssertionError("no user " + email);
    }

    /**
     * The drawable's source resource id tells which heart image is shown.
     */
    private static int heartOf(ImageView heart) {
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    /**
     * Finds the Questions tab among MainActivity's fragments; none found fails the test.
     */
    private static QuestionsFragment questions(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionsFragment) {
                return (QuestionsFragment) f;
            }
        }
        throw new AssertionError("no Questions tab");
    }

    /**
     * Casts each grid child to QuestionSubCell and matches its title text exactly.
     */
    private static QuestionSubCell cell(QuestionSubActivity grid, String title) {
        GridLayout cells = grid.findViewById(R.id.grid_layout);
        for (int i = 0; i < cells.getChildCount(); i++) {
            QuestionSubCell cell = (QuestionSubCell) cells.getChildAt(i);
            if (title.contentEquals(cell.title_label.getText())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    /** Like Host.next, but keeps the controller so the activity can be paused and resumed. */
    private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Host.settle(50);
        return controller;
    }

    /**
     * Only laid-out rows are found by the layout manager; a row 480 wide at left 0 is hit at x
     * 240, halfway down its height.
     */
    private static void tapRow(RecyclerView rows, int position) throws InterruptedException {
        View row = rows.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Down and up are dispatched to the RecyclerView, not the row, so the tap goes through the
        // list's own touch handling as on a device.
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        touch(rows, MotionEvent.ACTION_UP, x, y);
        Host.settle(50);
    }

    /** A finger drawn down the list; the spinner's animation, whose end starts the refresh, is drawn frame by frame. */
    private static void pullDown(View swipe) throws Exception {
        float x = swipe.getWidth() / 2f;
        // Down at y 10, moves every 20 pixels from 30 to 790, then up at 800: a pull of 790
        // pixels.
        touch(swipe, MotionEvent.ACTION_DOWN, x, 10);
        for (int y = 30; y <= 800; y += 20) {
            touch(swipe, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(swipe, MotionEvent.ACTION_UP, x, 800);
        View spinner = null;
        // The spinner is taken as the last child that is not the RecyclerView.
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            if (!(((ViewGroup) swipe).getChildAt(i) instanceof RecyclerView)) {
                spinner = ((ViewGroup) swipe).getChildAt(i);
            }
        }
        // drawChild is protected, so it is called by reflection; a view's animation only moves
        // forward when it is drawn, and nothing draws here on its own.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        // A bitmap the size of the layout gives the drawing a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass draws the spinner 50 ms later than the last, until its animation ends and is
        // cleared.
        for (long time = SystemClock.uptimeMillis(); spinner.getAnimation() != null; time += 50) {
            drawChild.invoke(swipe, canvas, spinner, time);
        }
        Host.settle(50);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch, once the view is done with it.
        event.recycle();
    }
}
