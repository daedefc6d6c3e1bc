package com.synevia.medicare.scott.mmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.fragment.FavoriteAgentsListFragment;
import com.synevia.medicare.scott.mmq.fragment.FavoriteVideoListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The Messages tab, Favorites, search and profile, from sign-up on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.backend();
    }

    @Test
    public void messagesTabMarksReadUnreadAndDeletes() throws Exception {
        MainActivity main = Host.signUp("Ann", "ann@t.example", "pw12345");
        tab(main, 2);
        ListView list = (ListView) main.findViewById(R.id.listView);
        Host.until(() -> list.getChildCount() == 3);
        assertEquals("unread Welcome to My Medicare Question; unread Open enrollment reminder; unread Talk to an agent; ", rows(list));
        list.getChildAt(0).findViewById(R.id.notification_main_layout).performClick();
        Host.until(() -> rows(list).startsWith("read Welcome"));
        swipe(list, 0);
        tapMenu(list, 0, "Unread");
        Host.until(() -> rows(list).startsWith("unread Welcome"));
        swipe(list, 1);
        tapMenu(list, 1, "Delete");
        Host.until(() -> list.getChildCount() == 2);
        assertEquals("unread Welcome to My Medicare Question; unread Talk to an agent; ", rows(list));
    }

    @Test
    public void favoritesShowWhatWasFavouredAndOpenDetails() throws Exception {
        MainActivity main = Host.signUp("Dee", "dee@t.example", "pw12345");
        favour(openResult(main, "Part B", 0), R.id.img_heart);
        Host.tap(main, R.id.btn_cancel);
        tab(main, 1);
        favour(openResult(main, "Brooks", 0), R.id.img_agent_favorite);
        main.onBackPressed();
        tab(main, 3);
        RecyclerView videos = list(main, FavoriteVideoListFragment.class);
        RecyclerView agents = list(main, FavoriteAgentsListFragment.class);
        Host.until(() -> videos.getChildCount() == 1 && agents.getChildCount() == 1);
        assertTrue(main.findViewById(R.id.btn_favorite_question).isSelected());
        tapRow(videos, 0);
        Activity video = Host.next(main);
        assertTrue(Host.screen(video).contains("Medical insurance for doctor visits"));
        assertEquals(R.mipmap.ic_heart_red, heart(video, R.id.img_heart));
        Host.tap(main, R.id.btn_favorite_agent);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.favorite_viewpager)).getCurrentItem());
        tapRow(agents, 0);
        Activity agent = Host.next(main);
        assertTrue(Host.screen(agent).contains("Angela Brooks | Lakeside Senior Advisors"));
        assertEquals(R.mipmap.ic_heart_red, heart(agent, R.id.img_agent_favorite));
    }

    @Test
    public void searchFollowsTheTab() throws Exception {
        MainActivity main = Host.signUp("Eve", "eve@t.example", "pw12345");
        TextView field = (TextView) main.findViewById(R.id.edit_input_search);
        Host.tap(main, R.id.img_action_bar_search);
        assertEquals("Search questions", field.getHint().toString());
        search(main, "");
        assertNull(results(main).getAdapter());
        search(main, "Medicare Part");
        assertEquals(2, results(main).getChildCount());
        assertFalse(main.findViewById(R.id.main_layout).isShown());
        tapRow(results(main), 1);
        assertTrue(Host.screen(Host.next(main)).contains("Medical insurance for doctor visits"));
        Host.tap(main, R.id.btn_cancel);
        assertTrue(main.findViewById(R.id.main_layout).isShown());
        assertFalse(main.findViewById(R.id.action_bar_search).isShown());

        tab(main, 1);
        favour(openResult(main, "Orlando", 0), R.id.img_agent_favorite);
        assertEquals("Search agents", field.getHint().toString());
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.main_layout).isShown());

        tab(main, 3);
        Host.tap(main, R.id.img_action_bar_search);
        assertEquals("Search favorite questions", field.getHint().toString());
        search(main, "Part");
        assertEquals(0, results(main).getChildCount());
        main.onBackPressed();
        Host.tap(main, R.id.btn_favorite_agent);
        Host.tap(main, R.id.img_action_bar_search);
        assertEquals("Search favorite agents", field.getHint().toString());
        search(main, "Brooks");
        assertEquals(1, results(main).getChildCount());
        search(main, "Lopez");
        assertEquals(0, results(main).getChildCount());
    }

    @Test
    public void profileEditsStayAndNewAvatarShows() throws Exception {
        MainActivity main = Host.signUp("Cy", "cy@t.example", "pw12345");
        JsonObject user = lastUser();
        ImageView icon = (ImageView) main.findViewById(R.id.img_action_bar_profile);
        LoginActivity profile = openProfile(main);
        assertTrue(Host.screen(profile).contains("Profile | Log out | Cy | Tester | 33101 | _Phone_ | cy@t.example"));
        Host.type(profile, R.id.profile_first_name, "Cyril");
        Host.type(profile, R.id.profile_zip_code, "33139");
        TextView phone = (TextView) profile.findViewById(R.id.profile_phone);
        for (char c : "3055550199".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        save(profile, "Your profile has been updated.");
        assertEquals("Cyril", user.get("firstName").getAsString());
        assertEquals("(305) 555-0199", user.get("phone").getAsString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LoginActivity.PERMISSIONS_STORAGE);
        Host.tap(profile, R.id.img_profile_avatar);
        pick("Choose from Library");
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(40, 20))));
        ImageView avatar = (ImageView) profile.findViewById(R.id.img_profile_avatar);
        picasso(() -> user.get("avatar").isJsonPrimitive() && avatar.getDrawable() instanceof BitmapDrawable);
        Host.tap(profile, R.id.img_action_bar_profile);
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        picasso(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.ic_profile);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(2 * shown.getHeight(), shown.getWidth()); // the 40 x 20 upload, scaled

        LoginActivity again = openProfile(main);
        assertTrue(Host.screen(again).contains("| Cyril | Tester | 33139 | (305) 555-0199 | cy@t.example"));
    }

    @Test
    public void profileRefusesBadInputAndAsksForStorage() throws Exception {
        MainActivity main = Host.signUp("Gil", "gil@t.example", "pw12345");
        JsonObject user = lastUser();
        JsonObject other = new JsonObject();
        other.addProperty("email", "taken@t.example");
        other.addProperty("apiToken", "other");
        Host.backend().users.add(other);
        LoginActivity profile = openProfile(main);
        Object[][] mistakes = {{R.id.profile_first_name, "", "First Name is empty"},
                {R.id.profile_zip_code, "331", "Please enter a valid zip code"},
                {R.id.profile_phone, "", "Phone is empty"}, {R.id.profile_phone, "(305) 555", "Phone is not correct"},
                {R.id.profile_confirm_pass, "x", "The passwords do not match"}};
        for (Object[] mistake : mistakes) {
            Host.type(profile, R.id.profile_first_name, "Gil");
            Host.type(profile, R.id.profile_zip_code, "33101");
            Host.type(profile, R.id.profile_phone, "(305) 555-0123");
            Host.type(profile, (int) mistake[0], (String) mistake[1]);
            Host.tap(profile, R.id.save_profile);
            assertEquals(mistake[2], ((TextView) profile.findViewById((int) mistake[0])).getError().toString());
        }
        Host.type(profile, R.id.profile_confirm_pass, "***********");
        Host.type(profile, R.id.profile_mail, "taken@t.example");
        save(profile, "That email address is already in use.");
        assertFalse(user.has("phone"));
        Host.tap(profile, R.id.img_action_bar_profile);
        profile = openProfile(main);
        assertTrue(Host.screen(profile).contains("| Gil | Tester | 33101 | _Phone_ | gil@t.example"));

        String[] storage = LoginActivity.PERMISSIONS_STORAGE;
        Host.tap(profile, R.id.img_profile_avatar);
        pick("Choose from Library");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(profile).getNextStartedActivity().getAction());
        profile.onRequestPermissionsResult(114, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(Host.screen(profile).contains("Storage permission was not granted"));
        ok();
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        profile.onRequestPermissionsResult(114, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.screen(profile).contains("Storage permission granted."));
        ok();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivity().getAction());
    }

    @Test
    public void anExpiredSessionLeadsToSignIn() throws Exception {
        MainActivity main = Host.signUp("Hal", "hal@t.example", "pw12345");
        lastUser().addProperty("apiToken", "expired");
        tab(main, 2);
        Host.until(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static JsonObject lastUser() throws Exception {
        return Host.backend().users.get(Host.backend().users.size() - 1);
    }

    private static void tab(MainActivity main, int position) throws Exception {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position).performClick();
        Host.settle(100);
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.findViewById(R.id.findAgentButton) != null) {
                dialog.cancel(); // the Agents tab's location dialog, closed by Back
                Host.settle(300);
            }
        }
    }

    /** Types the text into the search bar, presses the keyboard's search key and waits for the answer. */
    private static void search(MainActivity main, String text) throws Exception {
        Host.type(main, R.id.edit_input_search, text);
        ((TextView) main.findViewById(R.id.edit_input_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static RecyclerView results(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.other_fragment).findViewById(R.id.recycler_view);
    }

    /** Searches on the current tab and opens the result at the row. */
    private static Activity openResult(MainActivity main, String text, int row) throws Exception {
        Host.tap(main, R.id.img_action_bar_search);
        search(main, text);
        tapRow(results(main), row);
        return Host.next(main);
    }

    /** Taps the detail screen's heart, waits for it to turn red and closes the screen. */
    private static void favour(Activity detail, int heart) throws Exception {
        Host.tap(detail, heart);
        Host.until(() -> heart(detail, heart) == R.mipmap.ic_heart_red);
        Host.tap(detail, R.id.img_close_video_detail);
    }

    private static int heart(Activity detail, int id) {
        return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) throws Exception {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        Host.settle(50);
    }

    private static void tapRow(RecyclerView list, int position) throws Exception {
        View row = list.getChildAt(position);
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A left swipe over the row, then time for its menu to snap open. */
    private static void swipe(ListView list, int row) {
        float y = list.getChildAt(row).getTop() + 10, x = list.getWidth() - 20;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x - 50 * i, y);
        }
        touch(list, MotionEvent.ACTION_UP, x - 250, y);
        Host.wait(Duration.ofMillis(250));
    }

    /** Taps the row's menu item with the title, which must have been swiped in to show. */
    private static void tapMenu(ListView list, int row, String title) throws Exception {
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(0);
        View item = menu.getChildAt(0);
        for (int i = 1; !title.contentEquals(((TextView) item).getText()); i++) {
            item = menu.getChildAt(i);
        }
        float x = menu.getLeft() + menu.getTranslationX() + item.getLeft() + 5;
        assertTrue(title + " not shown", x > 0 && x < list.getWidth());
        tap(list, x, list.getChildAt(row).getTop() + 10);
    }

    /** Each notification row as read or unread (marker and background agreeing) and its title. */
    private static String rows(ListView list) {
        String out = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.notification_main_layout);
            boolean unread = row.findViewById(R.id.notification_unread_view).isShown();
            assertEquals(unread, ((ColorDrawable) row.getBackground()).getColor() == 0xFFFFFFFF);
            out += (unread ? "unread " : "read ") + ((TextView) row.findViewById(R.id.tv_title_notification)).getText() + "; ";
        }
        return out;
    }

    private static LoginActivity openProfile(MainActivity main) throws Exception {
        Host.tap(main, R.id.img_action_bar_profile);
        LoginActivity profile = Host.next(main);
        Host.settle(100);
        return profile;
    }

    /** Taps Save and waits for the server's message, then closes it. */
    private static void save(LoginActivity profile, String message) throws Exception {
        Host.tap(profile, R.id.save_profile);
        Host.until(() -> Host.screen(profile).contains("[dialog] | " + message));
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void ok() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(50);
    }

    /** Picks the item of the photo dialog. */
    private static void pick(String item) throws Exception {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        Host.settle(100);
    }

    /** Picasso hands results on after a delay on its own looper, so the clock must move too. */
    private static void picasso(Callable<Boolean> condition) throws Exception {
        Host.until(() -> {
            Host.wait(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /** A small JPEG of the size in a temp file. */
    private static File jpeg(int width, int height) throws Exception {
        File out = File.createTempFile("avatar", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out;
    }
}
