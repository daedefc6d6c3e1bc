/*
 * Robolectric tests drive the Agents tab against the shared Backend from Host, covering the agents
 * list, agent detail, apply and company card screens. Each test signs up a new account, then works
 * the screens through taps and Host's waits. It checks what the screens show, the intents they
 * start and the Backend's counters and stored forms. The helpers depend on call order: tapTab
 * opens the location dialog, pick fills its spinners, and findAgent reads those selections before
 * it taps find. Backend state persists across tests, so counts are compared before and after an
 * action rather than as totals.
 */
package com.synevia.medicare.scott.mmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.gson.JsonObject;
import com.synevia.medicare.scott.mmq.activity.AgentDetailActivity;
import com.synevia.medicare.scott.mmq.activity.ApplyActivity;
import com.synevia.medicare.scott.mmq.activity.CompanyDetailActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.VideoDetailActivity;
import com.synevia.medicare.scott.mmq.adapter.AgentsHeaderAdapter;
import com.synevia.medicare.scott.mmq.fragment.AgentsFragment;
import com.synevia.medicare.scott.mmq.item.City;
import com.synevia.medicare.scott.mmq.item.State;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The jobs of the Agents tab: agents by state and city, agent detail, apply, company detail. */
@RunWith(RobolectricTestRunner.class)
public class AgentsJobsTest {
    /**
     * One Backend serves every test in the class, so accounts, favourites, page views and
     * applications made by one test remain visible to later ones.
     */
    private static Backend backend;

    @BeforeClass
    public static void backend() throws Exception {
        backend = Host.backend();
        // A spinner tells its listener after its layout, as on a device (not at once, twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clearing the property keeps later test classes in the same JVM from inheriting the real
     * spinner behaviour set in backend().
     */
    @AfterClass
    public static void restore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void agentsTabListsTheAgentsOfTheChosenStateAndCity() throws Exception {
        // Each test signs up with its own e-mail, so accounts on the shared Backend never collide.
        MainActivity main = Host.signUp("Ann", "agents@example.com", "secret1");
        // Tab index 1 is Agents for a plain account; companyTabOpensTheCompanyCardOfTheAccount
        // shows the same slot titled Company once the account has a center of influence.
        tapTab(main, 1);
        AgentsFragment agents = agents(main);
        pick("Florida", "Miami");
        assertEquals(Arrays.asList("Arizona", "Florida", "Texas"), items(spinner(R.id.state_spinner)));
        assertEquals(Arrays.asList("Miami", "Orlando"), items(spinner(R.id.city_spinner)));
        findAgent(agents);
        assertEquals(Arrays.asList("Maria Lopez", "David Kim"), rows(agents));
        assertEquals("Agents near Miami, FL", header(agents));

        EditText search = agents.getView().findViewById(R.id.edit_input_search_on_agent_fragment);
        search.setText("Kim");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The filter result shows up asynchronously, so the test polls until only the matching row
        // is left.
        Host.until(() -> rows(agents).equals(Arrays.asList("David Kim")));

        agents.getView().findViewById(R.id.changeLocation).performClick();
        pick("Texas", "Houston");
        // The counter is read after pick but before findAgent, so the expected delta of one covers
        // only the find tap.
        int loads = backend.hits.get("all-agents-list");
        findAgent(agents);
        assertEquals("one load for one tap", loads + 1, (int) backend.hits.get("all-agents-list"));
        assertEquals(Arrays.asList("James Carter"), rows(agents));
        assertEquals("Agents near Houston, TX", header(agents));
        // After a location find, the search box shows the location text in place of the earlier
        // "Kim" query.
        assertEquals("Location: Texas, Houston", search.getText().toString());

        // the agents near an address the user gives
        String near = ((MMQApplication) main.getApplication()).getStoreClient().searchAgentWithLocation("1 Bayfront Park", "Miami", "FL", "33132");
        assertTrue(near, near.contains("Maria Lopez") && near.contains("David Kim") && !near.contains("James Carter"));
    }

    @Test
    public void agentDetailCountsTheViewAndOffersFavouriteCallMailChatAndTestimonials() throws Exception {
        MainActivity main = Host.signUp("Ben", "detail@example.com", "secret1");
        AgentsFragment agents = miami(main);
        // getOrDefault covers an agent that has never been viewed. Id "11" is Maria Lopez, the
        // first Miami row, as the chat intent's userId later confirms.
        int views = backend.pageViews.getOrDefault("11", 0);
        AgentDetailActivity detail = openRow(main, agents, 0);
        TextView chat = detail.findViewById(R.id.tv_chat_now);
        // The view is counted by a request sent after the screen opens, so the test waits for the
        // counter to rise by one.
        Host.until(() -> backend.pageViews.getOrDefault("11", 0) == views + 1);
        assertTrue(Host.screen(detail).contains(
                "Maria Lopez | Sunshine Benefits | p: 305-555-0101 | e: maria.lopez@sunshine-benefits.example"));
        assertTrue(chat.isEnabled());

        // Each toggle is checked twice: through the heart's drawable and through the server's
        // favourites list.
        tap(detail, R.id.img_agent_favorite);
        Host.until(() -> heart(detail) == R.mipmap.ic_heart_red);
        assertTrue(favourites(detail).contains("Maria Lopez"));
        tap(detail, R.id.img_agent_favorite);
        Host.until(() -> heart(detail) == R.mipmap.ic_heart_white);
        assertFalse(favourites(detail).contains("Maria Lopez"));

        tap(detail, R.id.tv_voice_call);
        // getNextStartedActivity removes the intent it returns, so later taps are checked against
        // their own intents.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:305-555-0101", dial.getDataString());

        tap(detail, R.id.txt_agency_email);
        // The mail tap starts a chooser, and the real ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("maria.lopez@sunshine-benefits.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(detail, R.id.tv_chat_now);
        Activity conversation = Host.next(detail);
        assertTrue(conversation instanceof ConversationActivity);
        assertEquals("11", conversation.getIntent().getStringExtra("userId"));
        assertTrue(Host.screen(conversation).contains("Chat with Maria Lopez"));

        RecyclerView testimonials = detail.findViewById(R.id.recycler_view);
        assertEquals(2, testimonials.getAdapter().getItemCount());
        testimonials.getChildAt(0).findViewById(R.id.img_agent_detail_thumb_small).performClick();
        Activity video = Host.next(detail);
        assertTrue(video instanceof VideoDetailActivity);
        assertTrue(Host.screen(video).contains("Client Story: Saving on Drugs"));

        // David Kim has chat turned off: "Chat now" is greyed.
        AgentDetailActivity second = openRow(main, agents, 1);
        TextView chat2 = second.findViewById(R.id.tv_chat_now);
        Host.until(() -> !chat2.isEnabled());
        assertEquals(second.getResources().getColor(R.color.gray_color), chat2.getCurrentTextColor());

        // Offline, the heart's request fails: its wait ends and the heart stays as it was.
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        net.setActiveNetworkInfo(null);
        try {
            detail.findViewById(R.id.img_agent_favorite).performClick();
            // The latest dialog is the wait shown by the favourite request; once it is no longer
            // showing, the failed request has finished.
            Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(R.mipmap.ic_heart_white, heart(detail));
        } finally {
            net.setActiveNetworkInfo(online);
            // Every dialog shown so far is dismissed, which clears the no-connection warning
            // before the rest of the test.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                shown.dismiss(); // the "no connection" warning
            }
        }

        // Opened without an agent, "Chat now" has no one to chat with and opens nothing.
        AgentDetailActivity none = Host.start(new Intent(main, AgentDetailActivity.class));
        tap(none, R.id.tv_chat_now);
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void applyFromAgentDetailSendsTheFormToThatAgent() throws Exception {
        MainActivity main = Host.signUp("Cara", "apply@example.com", "secret1");
        AgentDetailActivity detail = openRow(main, miami(main), 0);
        tap(detail, R.id.tv_apply);
        ApplyActivity apply = Host.next(detail);
        Host.until(() -> text(apply, R.id.toolbar_title).equals("Connect with an Agent"));
        assertEquals("Tell us how to reach you and the agent will contact you within one business day.",
                text(apply, R.id.addtionalInformation_tv));
        // The form is prefilled from the account and the agent context; date of birth and phone
        // start empty.
        assertEquals(Arrays.asList("Cara", "Tester", "", "33101", "apply@example.com", ""), Arrays.asList(
                text(apply, R.id.first_name_edit), text(apply, R.id.last_name_edit), text(apply, R.id.date_of_birth_edit),
                text(apply, R.id.zip_edit), text(apply, R.id.email_edit), text(apply, R.id.phone_edit)));

        int sent = backend.applications.size();
        // A submit without a birth date must set that field's error and record no application.
        tap(apply, R.id.submit_button);
        TextView birth = apply.findViewById(R.id.date_of_birth_edit);
        assertEquals("Please enter your date of birth", String.valueOf(birth.getError()));
        assertEquals(sent, backend.applications.size());

        tap(apply, R.id.date_of_birth_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 5 is June and the field reads 06/15/1950.
        picker.updateDate(1950, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The brief settle lets the date listener write the formatted date into the field.
        Host.settle(50);
        assertEquals("06/15/1950", text(apply, R.id.date_of_birth_edit));
        Host.type(apply, R.id.phone_edit, "3055550199");
        tap(apply, R.id.submit_button);
        // The wait looks for the thank-you text inside a dialog, in the form Host.screen renders
        // it.
        Host.until(() -> Host.screen(apply).contains("[dialog] | Thank you, Cara. Maria Lopez will contact you soon."));
        // The new form sits at index sent, the list size taken before the submit.
        JsonObject form = backend.applications.get(sent);
        assertEquals("11", form.get("agent").getAsString());
        assertEquals("06/15/1950", form.get("date_of_birth").getAsString());
        assertEquals("apply@example.com", form.get("email").getAsString());
        assertEquals("3055550199", form.get("phone").getAsString());
    }

    @Test
    public void companyTabOpensTheCompanyCardOfTheAccount() throws Exception {
        MainActivity first = Host.signUp("Dora", "company@example.com", "secret1");
        // The center-of-influence record is built from string pairs. The empty avatar makes the
        // card fall back to a default image.
        JsonObject coi = new JsonObject();
        for (String[] kv : new String[][]{{"id", "13"}, {"agencyName", "Lakeside Senior Advisors"},
                {"agencyBio", "Orlando advisors for seniors."}, {"agencyEmail", "hello@lakeside.example"},
                {"agencyPhone", "407-555-0300"}, {"agencyAvatar", ""}, {"address", "40 E Central Blvd"},
                {"city", "Orlando"}, {"state", "FL"}}) {
            coi.addProperty(kv[0], kv[1]);
        }
        backend.setCenterOfInfluence("company@example.com", coi);
        // A fresh log-in makes MainActivity load the account again, now with its center of
        // influence, which renames tab 1 to Company.
        MainActivity main = logInAgain(first, "company@example.com", "secret1");
        assertEquals("Company", ((TextView) tab(main, 1).findViewById(R.id.title)).getText().toString());

        tapTab(main, 1);
        // For such an account, tapping the tab starts CompanyDetailActivity instead of showing the
        // agents list.
        CompanyDetailActivity card = Host.next(main);
        // Address, city and state are joined with bare commas, as in "40 E Central
        // Blvd,Orlando,FL".
        assertTrue(Host.screen(card).contains(
                "Lakeside Senior Advisors | 40 E Central Blvd,Orlando,FL | p: 407-555-0300 | e: hello@lakeside.example"));

        tap(card, R.id.tv_voice_call);
        assertEquals("tel:407-555-0300", shadowOf(card).getNextStartedActivity().getDataString());
        tap(card, R.id.txt_agency_email);
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello@lakeside.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(card, R.id.tv_chat_now);
        Activity conversation = Host.next(card);
        assertEquals("13", conversation.getIntent().getStringExtra("userId"));
        assertTrue(Host.screen(conversation).contains("Chat with Lakeside Senior Advisors"));
        tap(card, R.id.tv_apply);
        // Apply passes the company's id "13" to the next screen as agentID.
        assertEquals("13", Host.next(card).getIntent().getStringExtra("agentID"));

        tap(card, R.id.img_agent_favorite);
        Host.until(() -> heart(card) == R.mipmap.ic_heart_red);
        // The raw JSON from the server is searched for the id field, since the company's favourite
        // is stored under its id.
        assertTrue(favourites(card).contains("\"id\":\"13\""));

        // The company's chat turned off: a newly opened card greys "Chat now".
        backend.agentById("13").addProperty("chatEnabled", false);
        try {
            tapTab(main, 1);
            CompanyDetailActivity again = Host.next(main);
            TextView chat = again.findViewById(R.id.tv_chat_now);
            Host.until(() -> !chat.isEnabled());
        } finally {
            backend.agentById("13").addProperty("chatEnabled", true);
        }
    }

    @Test
    public void applyRefusesEachBadFieldWithItsMessageAndFormatsThePhone() throws Exception {
        MainActivity main = Host.signUp("Eve", "rules@example.com", "secret1");
        // ApplyActivity is started directly with agent id "14", skipping the list. The settle lets
        // the screen finish loading.
        ApplyActivity apply = Host.start(new Intent(main, ApplyActivity.class).putExtra("agentID", "14"));
        Host.settle(300);
        int sent = backend.applications.size();
        // first name, last name, date of birth, zip, e-mail; then the index of the refused field
        String[][] cases = {
                {"", "Tester", "01/02/1950", "33101", "rules@example.com", "0", "Please enter your first name"},
                {"Eve", "", "01/02/1950", "33101", "rules@example.com", "1", "Please enter your last name"},
                {"Eve", "Tester", "01/02/1950", "3310", "rules@example.com", "3", "Please enter a valid zip code"},
                {"Eve", "Tester", "01/02/1950", "33101", "rules@", "4", "Please enter a valid email address"}};
        int[] ids = {R.id.first_name_edit, R.id.last_name_edit, R.id.date_of_birth_edit, R.id.zip_edit, R.id.email_edit};
        for (String[] c : cases) {
            for (int i = 0; i < ids.length; i++) {
                // Errors are cleared after each field is typed, so an error left over from an
                // earlier case cannot pass the assertion.
                Host.type(apply, ids[i], c[i]);
                ((TextView) apply.findViewById(ids[i])).setError(null);
            }
            tap(apply, R.id.submit_button);
            TextView refused = apply.findViewById(ids[Integer.parseInt(c[5])]);
            assertEquals(c[6], String.valueOf(refused.getError()));
        }
        // No refused case may create an application.
        assertEquals(sent, backend.applications.size());

        EditText phone = apply.findViewById(R.id.phone_edit);
        // Digits are appended one at a time so the phone field's formatting runs as the user
        // types. "3055550199" ends as "(305)555 0199".
        for (char digit : "3055550199".toCharArray()) {
            phone.append(String.valueOf(digit));
        }
        assertEquals("(305)555 0199", phone.getText().toString());
    }

    // ---- helpers ----

    /** Profile icon, log out, then the sign-in form: returns the MainActivity the log-in opens. */
    private static MainActivity logInAgain(MainActivity main, String email, String password) throws Exception {
        // The profile icon opens the screen that holds log-out. The wait then lasts until log-out
        // has brought up the sign-in form.
        tap(main, R.id.img_action_bar_profile);
        Activity login = Host.next(main);
        tap(login, R.id.action_bar_logout);
        Host.until(() -> login.findViewById(R.id.login_button) != null);
        Host.type(login, R.id.email, email);
        Host.type(login, R.id.password, password);
        tap(login, R.id.login_button);
        // Log-in starts MainActivity asynchronously, so the test polls for the started intent
        // before taking it.
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity again = Host.next(login);
        Host.settle(300);
        return again;
    }

    /** The account's favourite agents as the server keeps them. */
    private static String favourites(Activity activity) throws Exception {
        // The token is read from the app's stored preference and used in the favourites URL, so
        // the result is the server's view and not the screen's.
        String token = com.synevia.medicare.scott.mmq.fragment.LogInFragment.getTokenPref(activity);
        java.net.URL url = new java.net.URL(backend.baseUrl() + "get-agent-favorites/" + token + "/data");
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body a single token. An empty body would make
            // next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AgentsFragment miami(MainActivity main) throws Exception {
        tapTab(main, 1);
        AgentsFragment agents = agents(main);
        pick("Florida", "Miami");
        findAgent(agents);
        return agents;
    }

    private static AgentDetailActivity openRow(MainActivity main, AgentsFragment agents, int position) throws Exception {
        // The row must already be laid out; otherwise getChildAt returns null.
        RecyclerView list = agents.getView().findViewById(R.id.recycler_view);
        View row = list.getChildAt(position);
        // Row bounds are relative to the RecyclerView, so the midpoint is in the list's own
        // coordinates. For example, bounds 0–480 by 0–120 give (240, 60).
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events go to the list rather than the row's performClick, so the list's
        // touch handling opens the detail screen as a real tap would. The up comes 50 ms later.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return Host.next(main);
    }

    /** A finger's tap on the tab: down and up on its view, so its touch listener runs as on a device. */
    private static void tapTab(MainActivity main, int index) throws InterruptedException {
        View tab = tab(main, index);
        long t = SystemClock.uptimeMillis();
        // (1, 1) lies inside the tab in its own coordinates.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle(50);
    }

    private static View tab(MainActivity main, int index) {
        // The tab layout's first child is the strip that holds the tab views, which index picks by
        // position.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(index);
    }

    private static void tap(Activity activity, int id) throws Exception {
        Host.tap(activity, id);
        // Each tap is followed by a settle so posted UI work and quick requests can finish before
        // the next step.
        Host.settle(200);
    }

    private static AgentsFragment agents(MainActivity main) {
        // The Agents fragment is found by type among the activity's fragments. The method throws
        // AssertionError if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgentsFragment) return (AgentsFragment) f;
        }
        throw new AssertionError("no Agents tab");
    }

    private static Dialog locationDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list also keeps dismissed dialogs, so only a showing dialog that
            // holds the state spinner counts.
            if (d.isShowing() && d.findViewById(R.id.state_spinner) != null) return d;
        }
        return null;
    }

    private static Spinner spinner(int id) {
        // This throws NullPointerException when no location dialog is showing, so callers first
        // wait for one.
        return locationDialog().findViewById(id);
    }

    /** Chooses the state, waits for its cities, then chooses the city, in the location dialog. */
    private static void pick(String state, String city) throws Exception {
        // The dialog must be up, list the state and already have cities before the state is
        // chosen, so the choice is made after the dialog's first fill.
        Host.until(() -> locationDialog() != null && items(spinner(R.id.state_spinner)).contains(state)
                && !items(spinner(R.id.city_spinner)).isEmpty());
        spinner(R.id.state_spinner).setSelection(items(spinner(R.id.state_spinner)).indexOf(state));
        // Choosing a state reloads the cities, so the test waits until the new list holds the city
        // before choosing it.
        Host.until(() -> items(spinner(R.id.city_spinner)).contains(city));
        spinner(R.id.city_spinner).setSelection(items(spinner(R.id.city_spinner)).indexOf(city));
        Host.settle(100);
    }

    private static void findAgent(AgentsFragment agents) throws Exception {
        // The expected text is built from the spinners' current selections before the dialog
        // closes, for example "Location: Texas, Houston".
        String location = "Location: " + ((State) spinner(R.id.state_spinner).getSelectedItem()).getState_name()
                + ", " + ((City) spinner(R.id.city_spinner).getSelectedItem()).getCity();
        locationDialog().findViewById(R.id.findAgentButton).performClick();
        EditText search = agents.getView().findViewById(R.id.edit_input_search_on_agent_fragment);
        // Completion is marked by the search box showing the location and at least one row being
        // present. The settle then lets the list finish binding.
        Host.until(() -> search.getText().toString().equals(location) && !rows(agents).isEmpty());
        Host.settle(300);
    }

    /** The spinner's entries; none while the app refills its city list on a background thread. */
    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        try {
            // A null spinner yields an empty list, so callers' waits simply keep polling.
            for (int i = 0; spinner != null && i < spinner.getCount(); i++) {
                Object o = spinner.getItemAtPosition(i);
                out.add(o instanceof State ? ((State) o).getState_name() : ((City) o).getCity());
            }
        } catch (IndexOutOfBoundsException e) {
            out.clear();
        }
        return out;
    }

    private static List<String> rows(AgentsFragment agents) {
        // Only laid-out child views are read, so the result is the visible rows in screen order,
        // not the whole adapter.
        RecyclerView list = agents.getView().findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return out;
    }

    /** The sticky header's text, made as the header decoration makes it. */
    private static String header(AgentsFragment agents) {
        RecyclerView list = agents.getView().findViewById(R.id.recycler_view);
        AgentsHeaderAdapter adapter = (AgentsHeaderAdapter) list.getAdapter();
        // A new header holder is created and bound for position 0, giving the header text for the
        // first row's group without drawing the decoration.
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, 0);
        return ((TextView) holder.itemView).getText().toString();
    }

    private static int heart(Activity detail) {
        ImageView heart = detail.findViewById(R.id.img_agent_favorite);
        // The Robolectric shadow reports which resource the drawable was made from, so the result
        // can be compared with the red and white heart mipmap ids.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }
}
