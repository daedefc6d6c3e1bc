/*
 * Runs the three quote flows that start from the Questions tab footer, using Robolectric
 * activities and a local backend whose recorded quotes, shop requests and pricings the assertions
 * read back. Each flow test signs up a fresh user through Host, steps screen to screen with
 * next(), and checks the text on screen and the JSON the backend stored. The other tests cover the
 * form checks, static state that screens read, receiver clean-up and ApiService's callback codes.
 * Some tests replace static fields by reflection and put them back in finally blocks or assign
 * them directly, so they depend on this shared state.
 */
package com.synevia.medicare.scott.mmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alex.common.utils.netutil.ApiInterface;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AdvPlanQueryInfo;
import com.alex.model.MedicareShopInfo;
import com.alex.model.QuestionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synevia.medicare.scott.mmq.activity.AdvPlanQuestionActivity;
import com.synevia.medicare.scott.mmq.activity.AlexVideoDetailActivity;
import com.synevia.medicare.scott.mmq.activity.DrugListActivity;
import com.synevia.medicare.scott.mmq.activity.GetAQuoteActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.MedicareAdvantagePlanActivity;
import com.synevia.medicare.scott.mmq.activity.MedicareAdvantagePlanFilterActivity;
import com.synevia.medicare.scott.mmq.activity.MedicareShopActivity;
import com.synevia.medicare.scott.mmq.activity.MedicareShopDrugListActivity;
import com.synevia.medicare.scott.mmq.activity.PhysicianListActivity;
import com.synevia.medicare.scott.mmq.activity.PlanListActivity;
import com.synevia.medicare.scott.mmq.activity.PrescriptionDrugCardActivity;
import com.synevia.medicare.scott.mmq.activity.PrescriptionQuestionActivity;
import com.synevia.medicare.scott.mmq.activity.ThankyouActivity;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Quotes;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The quote flows (Medicare Advantage, prescription drug card, Medicare shop) as a user runs them
 * from the Questions tab footer, against the backend stand-in; then the checks and codes they use.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {

    /**
     * Runs once for the class, so every test talks to the same backend and can read what earlier
     * tests recorded, for example through last().
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.backend();
    }

    @Test
    public void medicareAdvantageQuote() throws Exception {
        // A fresh account per test keeps the quotes and requests of one flow from mixing with
        // another's.
        MainActivity main = Host.signUp("Rosa", "rosa@quotes.test", "secret1");
        Activity welcome = footer(main, R.id.coupons);
        assertTrue(Host.screen(welcome).contains("Hello Rosa"));
        Activity filter = filter(welcome);
        Spinner county = filter.findViewById(R.id.county_spinner);
        assertEquals("Broward", county.getSelectedItem()); // the account's zip is in Florida
        choose(filter.findViewById(R.id.age_spinner), "70");
        choose(filter.findViewById(R.id.state_spinner), "Texas");
        // Choosing a new state reloads the county list in the background, so the test must wait
        // for the reload to finish before it can pick Harris from the new list.
        Host.until(() -> "Dallas".equals(county.getSelectedItem()));
        choose(county, "Harris");
        Host.type(filter, R.id.et_zipcode, "77002");
        Host.tap(filter, R.id.tv_save_filters);
        Activity doctors = next(filter);
        Host.type(doctors, R.id.name_editor, "Dr. Ana Ruiz");
        Host.type(doctors, R.id.city_editor, "Houston");
        Host.type(doctors, R.id.state_editor, "TX");
        Host.type(doctors, R.id.spec_editor, "Cardiology");
        Host.tap(doctors, R.id.continue_button);
        Activity drugs = next(doctors);
        pick(drugs, "lip", "Lipitor");
        Host.tap(drugs, R.id.continue_button);
        Activity plans = next(drugs);
        RecyclerView list = plans.findViewById(R.id.listview);
        // The rows arrive from the server asynchronously. The priced figure below sums 22.50 ×
        // 1.125 × 12 = 303.75 and 38 × 0.25 × 12 = 114, giving 417.75.
        Host.until(() -> list.getChildCount() > 0);
        // Harris county, age 70 and Lipitor price it: 22.50 x 1.125 x 12 + 38 x 0.25 x 12
        assertTrue(Host.screen(plans).contains("Humana Gold Plus (HMO) | 417.75 /yr"));
        // Selecting the first row is what opens the question flow for that plan.
        list.getChildAt(0).findViewById(R.id.cell_select_button).performClick();
        Activity q = next(plans);
        // Month 3 becomes 2 inside setDate, which is March for the zero-based DatePicker.
        setDate(q, 1956, 3, 14);
        choose(q, "Female");
        page(q, R.id.tv_next, "How can your agent reach you?");
        // Only five digits so far, so the phone number is too short and Next must refuse. The next
        // five digits complete it as (713) 555-0199.
        keys(field(q, "Phone"), "71355");
        refused(q, R.id.tv_next, "Phone number is invalid");
        keys(field(q, "Phone"), "50199");
        choose(q, "Evening");
        page(q, R.id.tv_next, "Your current coverage");
        // Going back and then forward again must restore the same pages without losing the answers
        // already given.
        page(q, R.id.tv_back, "How can your agent reach you?");
        page(q, R.id.tv_next, "Your current coverage");
        choose(q, "Original Medicare");
        choose(q, "No");
        page(q, R.id.tv_next, "Request your enrollment call");
        field(q, "Anything your agent should know").setText("Mornings are best");
        Host.tap(q, R.id.tv_next); // Next is no apply, so the server refuses the step
        // The refusal appears as a dialog whose shown text ends with its OK button, and no next
        // screen may be started while it is up.
        Host.until(() -> Host.screen(q).endsWith(" | OK"));
        assertNull(shadowOf(q).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        tapText(q, "Apply now");
        Activity thanks = next(q);
        // The quote the apply step just created, whose id the thank-you text must quote.
        JsonObject quote = last();
        assertTrue(Host.screen(thanks).contains("request #" + quote.get("quote_id").getAsString()
                + " for Humana Gold Plus (HMO) has been sent to James Carter"));
        assertEquals("Dr. Ana Ruiz", quote.getAsJsonArray("physicians").get(0).getAsJsonObject().get("name").getAsString());
        // Answers are stored per page id, so "2" is the contact page, and the phone is stored in
        // its formatted form.
        assertEquals("(713) 555-0199", quote.getAsJsonObject("answers").getAsJsonObject("2").get("phone").getAsString());
        // Every screen of this flow must finish once the thank-you screen is closed, while main
        // stays open.
        callAndClose(thanks, "713-555-0404", main, welcome, filter, doctors, drugs, plans, q);
    }

    @Test
    public void prescriptionDrugCardQuote() throws Exception {
        // This drug card flow skips the physicians screen, so the filter leads straight to drugs.
        MainActivity main = Host.signUp("Olga", "olga@quotes.test", "secret1");
        Activity welcome = footer(main, R.id.prescription);
        assertTrue(Host.screen(welcome).contains("Hello Olga"));
        Activity filter = filter(welcome);
        choose(filter.findViewById(R.id.county_spinner), "Orange");
        Host.tap(filter, R.id.tv_save_filters);
        Activity drugs = next(filter);
        pick(drugs, "simva", "Simvastatin");
        pick(drugs, "omep", "Omeprazole");
        Host.tap(drugs, R.id.continue_button);
        Activity q = next(drugs);
        // The date is answered first so that Next from the first page is accepted.
        setDate(q, 1950, 7, 1);
        page(q, R.id.tv_next, "Where should we send your card?");
        // Ten digits typed one at a time, so the formatter turns them into a full number.
        keys(field(q, "Phone"), "4075550123");
        page(q, R.id.tv_next, "Your pharmacy");
        // Back fetches each earlier page from the card's own question endpoint
        page(q, R.id.tv_back, "Where should we send your card?");
        page(q, R.id.tv_back, "About you");
        page(q, R.id.tv_next, "Where should we send your card?");
        page(q, R.id.tv_next, "Your pharmacy");
        // Stored as "mail" in the answers of page 3, as the assertion below shows.
        choose(q, "Mail order");
        tapText(q, "Get my card");
        Activity thanks = next(q);
        assertTrue(Host.screen(thanks).contains("(Simvastatin, Omeprazole) has been sent to Maria Lopez"));
        assertEquals("mail", last().getAsJsonObject("answers").getAsJsonObject("3").get("pharmacy").getAsString());
        callAndClose(thanks, "305-555-0101", main, welcome, filter, drugs, q);
    }

    @Test
    public void medicareShopQuote() throws Exception {
        MainActivity main = Host.signUp("Lena", "lena@quotes.test", "secret1");
        // The shop's filter screen shows the signed-up user's name and email prefilled.
        Activity filter = shop(main);
        assertTrue(Host.screen(filter).contains("Plan G | Videos | Lena Tester | lena@quotes.test"));
        // Choosing a video entry in the spinner opens the video screen at once. Finishing it
        // returns to the filter.
        choose(filter.findViewById(R.id.video2_spinner), "Medigap in Texas");
        Activity video = next(filter);
        assertTrue(video.getIntent().getStringExtra(AlexVideoDetailActivity.VIDEO_DETAIL).contains("vimeo.com/video/204"));
        video.finish();
        Host.type(filter, R.id.et_zipcode, "78701");
        choose(filter.findViewById(R.id.age_spinner), "78");
        choose(filter.findViewById(R.id.gender_spinner), "Female");
        choose(filter.findViewById(R.id.tobacco_spinner), "Yes");
        choose(filter.findViewById(R.id.parttype_spinner), "Plan N");
        // Typed key by key, so the stored request phone is formatted as (512) 555-0111.
        keys(filter.findViewById(R.id.et_phone), "5125550111");
        Host.tap(filter, R.id.tv_save_filters);
        Activity rows = next(filter);
        RecyclerView list = rows.findViewById(R.id.listview);
        Host.until(() -> list.getChildCount() > 0);
        // the cheapest Plan N first: 109.00 x (1 + 13 x 0.03) x 0.92 x 1.18 x 0.90
        assertEquals("$148.03 / mo", ((TextView) list.getChildAt(0).findViewById(R.id.tv_price_value)).getText().toString());
        list.getChildAt(0).findViewById(R.id.tv_request_quote).performClick();
        Activity thanks = next(rows);
        assertTrue(Host.screen(thanks).contains("Your request for Cigna Plan N at $148.03/mo has been sent to James Carter"));
        // The request the backend recorded last is the one this tap just sent.
        List<JsonObject> sent = Quotes.of(Host.backend()).shopRequests;
        assertEquals("(512) 555-0111", sent.get(sent.size() - 1).get("phone").getAsString());
        callAndClose(thanks, "713-555-0404", main, filter, rows);
    }

    /** The shop's phone field deletes back past its dash; its results take new filters and outlive a restart. */
    @Test
    public void shopPhoneAndResults() throws Exception {
        MainActivity main = Host.signUp("Ines", "ines@quotes.test", "secret1");
        Activity filter = shop(main);
        TextView phone = filter.findViewById(R.id.et_phone);
        // Clears the prefilled phone so that typing starts from an empty field.
        phone.setText("");
        keys(phone, "5125550");
        for (String left : new String[] {"(512) 555-", "(512) 555"}) {
            // Removing one character at a time: "(512) 555-0" loses the 0, then the dash goes as
            // well instead of being put back by the formatter.
            phone.getEditableText().delete(phone.length() - 1, phone.length());
            assertEquals(left, phone.getText().toString());
        }
        keys(phone, "0111");
        Host.type(filter, R.id.et_zipcode, "78701");
        Host.tap(filter, R.id.tv_save_filters);
        MedicareShopActivity rows = (MedicareShopActivity) next(filter);
        List<MedicareShopInfo> aetna = Arrays.asList(new Gson().fromJson("[{\"name\": \"Aetna\", \"effective_date\": \"01/01/2027\"}]", MedicareShopInfo[].class));
        // Feeds the results screen a new list and new filter values directly. The request that
        // follows must carry these values, not the ones typed earlier.
        rows.onSaveFiltersResult(aetna, "G", "Plan G", "33101", "70", "F", "N", "G", "ines@quotes.test", "(305) 555-0111", "Ines");
        RecyclerView list = rows.findViewById(R.id.listview);
        Host.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_request_quote).performClick();
        next(rows);
        List<JsonObject> sent = Quotes.of(Host.backend()).shopRequests;
        JsonObject request = sent.get(sent.size() - 1);
        assertEquals("33101 70 F (305) 555-0111", request.get("zipcode").getAsString() + " " + request.get("age").getAsString()
                + " " + request.get("gender").getAsString() + " " + request.get("phone").getAsString());

        // the process was killed in the background: the system recreates the results screen alone
        Field data = MedicareShopActivity.class.getDeclaredField("data_list");
        // The field is private and static, so reflection is needed, and null is passed as the
        // target.
        data.setAccessible(true);
        // Emptying the static list mimics a process restart, where static data is gone but the
        // saved state remains.
        data.set(null, null);
        // Passing a Bundle makes setup behave as if the system restored the activity from saved
        // state.
        Activity again = Robolectric.buildActivity(MedicareShopActivity.class).setup(new Bundle()).get();
        Host.settle(50);
        // With no data left, the restored screen must show zero rows.
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.listview)).getChildCount());
    }

    /** A failed county look-up leaves the county empty; a drug picked again from a new search is listed once. */
    @Test
    public void countyFailureAndDrugPickedTwice() throws Exception {
        MainActivity main = Host.signUp("Ugo", "ugo@quotes.test", "secret1");
        Activity filter = filter(footer(main, R.id.prescription));
        Spinner county = filter.findViewById(R.id.county_spinner);
        // Nothing listens on port 1 of the loopback address, so every call through this interface
        // fails. The old interface is kept so it can be put back.
        Object api = useApi(new Retrofit.Builder().baseUrl("http://127.0.0.1:1/") // out of reach
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class));
        try {
            choose(filter.findViewById(R.id.state_spinner), "Texas");
            Host.until(() -> county.getCount() == 0);
        } finally {
            // Restoring in finally matters because the field is static and shared by every later
            // call and test.
            useApi(api);
        }
        // The failed look-up left the county spinner empty, and saving must be refused for that
        // reason.
        refused(filter, R.id.tv_save_filters, "County is empty");

        // Started on its own, without the filter, to test only the drug list.
        Activity drugs = Host.start(new Intent(main, DrugListActivity.class));
        pick(drugs, "lip", "Lipitor");
        pick(drugs, "lip", "Lipitor");
        // The second pick of the same drug must not add a second row to the drug layout.
        assertEquals(1, ((LinearLayout) drugs.findViewById(R.id.drug_layout)).getChildCount());
    }

    /** A date field sent without a placeholder or default opens empty and takes a date. */
    @Test
    public void questionDateWithoutPlaceholder() throws Exception {
        // The static question is set before the screen starts, because the screen builds its first
        // page from this field. The single date option here has no placeholder and no default
        // value.
        PrescriptionQuestionActivity.top_question = new Gson().fromJson("{\"active\": [{\"id\": \"1\", \"title\": \"About you\", \"options\": "
                + "[{\"value\": \"date_of_birth\", \"title\": \"Date of Birth\", \"type\": \"date\"}]}]}", AdvPlanQueryInfo.class);
        Activity q = Host.start(new Intent(RuntimeEnvironment.getApplication(), PrescriptionQuestionActivity.class));
        assertEquals("", field(q, "Date of Birth").getText().toString());
        setDate(q, 1950, 7, 1);
        // With month 7 and day 1 the field reads 07-01-1950, month first and zero-padded.
        assertEquals("07-01-1950", field(q, "Date of Birth").getText().toString());
    }

    /** Quote screens, once destroyed, leave no receiver with the local broadcast manager. */
    @Test
    public void destroyedScreensReleaseTheirReceivers() throws Exception {
        // Cleared so that these screens do not build pages from questions that earlier tests
        // stored in the static fields.
        PrescriptionQuestionActivity.top_question = null;
        AdvPlanQuestionActivity.top_question = null;
        // mReceivers is the private map of registered receivers inside the support library's
        // LocalBroadcastManager.
        Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        f.setAccessible(true);
        Map<?, ?> receivers = (Map<?, ?>) f.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
        // Counted before the loop, so receivers left by other tests do not affect the result.
        int before = receivers.size();
        for (Class<? extends Activity> screen : Arrays.asList(DrugListActivity.class, MedicareShopDrugListActivity.class,
                PrescriptionQuestionActivity.class, PrescriptionDrugCardActivity.class, MedicareAdvantagePlanActivity.class,
                MedicareAdvantagePlanFilterActivity.class, PhysicianListActivity.class, PlanListActivity.class, AdvPlanQuestionActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // Gives each screen time to register its receivers and start its requests before it is
            // torn down.
            Host.settle(200);
            // Takes each screen through the full lifecycle down to destroy, where its receivers
            // must be unregistered.
            controller.pause().stop().destroy();
        }
        assertEquals(before, receivers.size());
    }

    /** The checks the flows make before sending: each refusal is told and nothing is sent. */
    @Test
    public void formsRefuseMissingAndBadInput() throws Exception {
        // One account is used for all three flows, so last() always sees this test's most recent
        // quote.
        MainActivity main = Host.signUp("Hank", "hank@quotes.test", "secret1");
        Activity filter = filter(footer(main, R.id.prescription));
        Host.tap(filter, R.id.tv_save_filters);
        Activity drugs = next(filter);
        refused(drugs, R.id.continue_button, "Please add drug(s).");
        pick(drugs, "gaba", "Gabapentin");
        Host.tap(drugs, R.id.continue_button);
        Activity q = next(drugs);
        // The first page refuses Next until a date of birth is set.
        refused(q, R.id.tv_next, "Date of Birth is empty");
        setDate(q, 1944, 7, 1);
        page(q, R.id.tv_next, "Where should we send your card?");
        field(q, "Email").setText("hank(at)example");
        refused(q, R.id.tv_next, "Email is invalid");
        field(q, "Email").setText("hank.t@example.com");
        // Six digits are too short for a phone number. Adding 0111 makes ten digits, formatted as
        // (512) 555-0111.
        keys(field(q, "Phone"), "512555");
        refused(q, R.id.tv_next, "Phone number is invalid");
        keys(field(q, "Phone"), "0111");
        page(q, R.id.tv_next, "Your pharmacy");
        // Cleared so that the assertion reads only the toast this tap produces.
        ShadowToast.reset();
        tapText(q, "Get my card");
        assertEquals("Where do you fill prescriptions? is empty.", ShadowToast.getTextOfLatestToast());
        JsonObject answers = last().getAsJsonObject("answers");
        // Only pages 1 and 2 were stored, because the pharmacy page was refused before it could be
        // saved.
        assertEquals("[1, 2]", answers.keySet().toString());
        assertEquals("(512) 555-0111", answers.getAsJsonObject("2").get("phone").getAsString());
        // Closes the drug card question screen before the same account starts another flow.
        q.finish();

        Activity ma = filter(footer(main, R.id.coupons));
        Host.type(ma, R.id.et_zipcode, "33101");
        Host.tap(ma, R.id.tv_save_filters);
        Activity doctors = next(ma);
        // With every physician field empty, the screen refuses to continue, and the quote shows no
        // physicians.
        refused(doctors, R.id.continue_button, "Please check empty fields.");
        assertEquals(0, last().getAsJsonArray("physicians").size());

        Activity shop = shop(main);
        // The count of pricings taken before the refusals, so the check at the end can show that
        // none of them reached the server.
        int pricings = Quotes.of(Host.backend()).pricings.size();
        refused(shop, R.id.tv_save_filters, "Zip code is empty");
        // Four digits are too short, so this zip code is invalid rather than empty.
        Host.type(shop, R.id.et_zipcode, "7870");
        refused(shop, R.id.tv_save_filters, "Zip code is invalid");
        Host.type(shop, R.id.et_zipcode, "78701");
        // Clears the prefilled email so that the email check is reached.
        Host.type(shop, R.id.et_email, "");
        refused(shop, R.id.tv_save_filters, "Email is empty");
        assertEquals(pricings, Quotes.of(Host.backend()).pricings.size());
    }

    /** Quote screens built from steps that lack optional parts, and a thank-you screen with no agent. */
    @Test
    public void questionPagesWithoutOptionsOrDates() throws Exception {
        // Gson's fromJson reads leniently, so these single-quoted strings still parse as JSON.
        String date = "{'value':'dob','title':'Date of Birth','type':'date'}", select = "{'value':'plan','title':'Plan','type':'select'}";
        AdvPlanQuestionActivity.top_question = new Gson().fromJson("{'active':[{'id':'1','title':'About you','options':["
                + date + "," + select + "]}]}", AdvPlanQueryInfo.class);
        // The same two options are given again in the shape that GetAQuoteActivity reads from its
        // own static field.
        GetAQuoteActivity.questionInfo = new Gson().fromJson("{'question_id':'1','title':'About you','question_variables':["
                + date + "," + select + "]}", QuestionInfo.class);
        for (Class<? extends Activity> c : Arrays.asList(AdvPlanQuestionActivity.class, GetAQuoteActivity.class)) {
            Activity q = Robolectric.buildActivity(c).setup().get();
            // A select option sent without a list of choices still gets a spinner, holding only
            // the blank entry.
            assertEquals(1, ((Spinner) onPage(q, v -> v instanceof Spinner)).getCount()); // the blank entry alone
            field(q, "Date of Birth").performClick(); // no date, no default: the picker opens on today
            DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getYear());
        }
        // With no agent, tapping Call must start nothing.
        ThankyouActivity.agentInfo = null;
        ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class).setup().get();
        Host.tap(thanks, R.id.call_button);
        assertNull(shadowOf(thanks).getNextStartedActivity());
    }

    /** 201 on success; 0 with the server's message when it refuses; 1 when it is out of reach. */
    @Test
    public void apiServiceSuccessAndErrorCodes() throws Exception {
        MainActivity main = Host.signUp("Carl", "carl@quotes.test", "secret1");
        // The saved token and user id of the account just signed up, needed by every ApiService
        // call below.
        String token = LogInFragment.getTokenPref(main), uid = LogInFragment.getMyUserId(main);
        Map<String, String> request = new HashMap<>();
        String[] fields = {"zipcode", "33101", "age", "70", "gender", "M", "tobacco", "N", "plan", "G",
                "company_name", "Cigna", "answers[customer-email]", ""};
        // Pairs the flat array up, even index as key and odd index as value.
        for (int i = 0; i < fields.length; i += 2) request.put(fields[i], fields[i + 1]);
        Object[] got = submit(token, uid, request);
        // The server refused the empty email. The callback gets no data, the parsing error code,
        // and the server's own message.
        assertNull(got[0]);
        assertEquals(ApiService.parsingError, got[1]);
        assertEquals("Email is required", got[2]);

        request.put("answers[customer-email]", "carl@quotes.test");
        assertEquals(ApiService.successCode, submit(token, uid, request)[1]);

        Object[] plan = new Object[3];
        // The message is written before the code, so once the wait sees a code, all three slots
        // are already filled.
        ApiService.addPlan2Quote(token, "999", "1", (data, code, message) -> {
            plan[0] = data;
            plan[2] = message;
            plan[1] = code;
        });
        // The callback runs asynchronously, so the test polls until the code has arrived.
        Host.until(() -> plan[1] != null);
        assertNull(plan[0]);
        assertEquals(ApiService.parsingError, plan[1]);
        assertEquals("Quote 999 was not found", plan[2]);

        // The same unreachable interface as above, swapped in just for one submit.
        Object api = useApi(new Retrofit.Builder().baseUrl("http://127.0.0.1:1/") // out of reach
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class));
        try {
            got = submit(token, uid, request);
        } finally {
            useApi(api);
        }
        assertNull(got[0]);
        assertEquals(ApiService.callFailure, got[1]);
        // The failure message names the host the call could not reach.
        assertTrue(String.valueOf(got[2]).contains("127.0.0.1"));
    }

    /** ApiService.submitMedicareShopRequest's callback: data, code, message. */
    private static Object[] submit(String token, String uid, Map<String, String> request) throws Exception {
        // Slots: data at 0, code at 1, message at 2.
        Object[] got = new Object[3];
        ApiService.submitMedicareShopRequest(token, uid, request, (data, code, message) -> {
            got[0] = data;
            // The message is written before the code, and the wait below ends on the code, so the
            // message is already set by then.
            got[2] = message;
            got[1] = code;
        });
        Host.until(() -> got[1] != null);
        return got;
    }

    /** Taps a Questions tab footer button; returns the screen it opens. */
    /** Puts the interface ApiService sends through in place, and returns the one it had. */
    private static Object useApi(Object api) throws Exception {
        // ApiService keeps its interface in this private static field, so the swap affects every
        // caller until it is put back.
        Field shared = ApiService.class.getDeclaredField("__api_interface");
        shared.setAccessible(true);
        Object old = shared.get(null);
        shared.set(null, api);
        return old;
    }

    /**
     * Waits until the button exists and is shown, so the tap lands on a visible footer button.
     */
    private static Activity footer(MainActivity main, int button) throws Exception {
        Host.until(() -> main.findViewById(button) != null && main.findViewById(button).isShown());
        Host.tap(main, button);
        return next(main);
    }

    /** From a welcome screen to its filter, once the counties of the preset state are in. */
    private static Activity filter(Activity welcome) throws Exception {
        Host.tap(welcome, R.id.tv_get_started);
        Activity filter = next(welcome);
        Host.until(() -> ((Spinner) filter.findViewById(R.id.county_spinner)).getCount() > 0);
        return filter;
    }

    /**
     * Waits until the age spinner has entries, showing that the shop's filter has loaded.
     */
    private static Activity shop(MainActivity main) throws Exception {
        Activity filter = footer(main, R.id.tv_shop_medicare);
        Host.until(() -> ((Spinner) filter.findViewById(R.id.age_spinner)).getCount() > 0);
        return filter;
    }

    /** The activity the given one starts once the server has answered. */
    private static Activity next(Activity from) throws Exception {
        // Screens are often started only after a server reply, so the test polls for the started
        // intent before handing it to Host.next.
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Host.next(from);
    }

    private static void refused(Activity a, int button, String toast) throws Exception {
        // Reset first, so that a toast from an earlier step cannot satisfy the check.
        ShadowToast.reset();
        Host.tap(a, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refusal must also leave the screen in place, with no next activity started.
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** Taps Next or Back (enabled, as for a user) and lets the page with that title slide in. */
    private static void page(Activity q, int button, String title) throws Exception {
        // The test asserts the button is enabled before tapping, because a real user could not tap
        // a disabled button.
        assertTrue(q.findViewById(button).isEnabled());
        Host.tap(q, button);
        ViewGroup board = q.findViewById(R.id.container_layout);
        Host.until(() -> {
            // Pauses between polls so the slide animation can move forward.
            Host.wait(Duration.ofMillis(50));
            int pages = 0;
            for (int i = 0; i < board.getChildCount(); i++) pages += board.getChildAt(i).isShown() ? 1 : 0;
            // Accepts the page only when a single page is shown and the title appears between
            // separators. A title that is merely part of a longer text does not match.
            return pages == 1 && Host.screen(q).contains("| " + title + " |");
        });
    }

    /** Searches, then picks the drug from the drop-down. */
    private static void pick(Activity drugs, String typed, String name) throws Exception {
        AutoCompleteTextView search = drugs.findViewById(R.id.search_editor);
        search.setText(typed);
        Host.tap(drugs, R.id.search_button);
        // The suggestions adapter is set only once the search reply arrives.
        Host.until(() -> search.getAdapter() != null);
        int i = 0;
        while (!name.equals(search.getAdapter().getItem(i))) i++;
        search.setListSelection(i);
        // Applies the selected suggestion as if the user had tapped it, which adds the drug's row
        // with its Remove button.
        search.performCompletion();
        Host.settle(50);
        assertTrue(Host.screen(drugs).contains(name + " | Remove"));
    }

    private static void choose(Spinner spinner, String text) throws Exception {
        int i = index(spinner, text);
        // Returns -1 when the text is not offered, and the assertion then names the missing text.
        assertTrue(text + " not offered", i >= 0);
        spinner.setSelection(i);
        // Lets the selection listener and any load it starts run before the next step.
        Host.settle(50);
    }

    private static int index(Spinner spinner, String text) {
        // Compares each adapter item to the text exactly. The first match wins, and no match gives
        // -1.
        for (int i = 0; i < spinner.getCount(); i++) if (text.equals(spinner.getAdapter().getItem(i))) return i;
        return -1;
    }

    /** Chooses the option in whichever spinner of the question page offers it. */
    private static void choose(Activity q, String text) throws Exception {
        // Takes the first shown spinner that offers the text, so a word like "No" goes to
        // whichever spinner lists it first.
        choose((Spinner) onPage(q, v -> v instanceof Spinner && index((Spinner) v, text) >= 0), text);
    }

    private static EditText field(Activity q, String hint) {
        // Matches fields by hint. A field without a hint gives the string "null" and so never
        // matches.
        return (EditText) onPage(q, v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
    }

    private static void tapText(Activity q, String label) throws Exception {
        // Matches the whole label exactly, then lets the tap's work settle.
        onPage(q, v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())).performClick();
        Host.settle(50);
    }

    /** Picks the date in the picker the page's date field opens. */
    private static void setDate(Activity q, int year, int month, int day) throws Exception {
        field(q, "Date of Birth").performClick();
        // The tap on the field is what opened this dialog, so the latest dialog is its picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so the month given here, counted from 1, is lowered by
        // one.
        picker.updateDate(year, month - 1, day);
        // Pressing the positive button is what writes the date into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(50);
    }

    /** Types key by key, so the phone formatters see each digit. */
    private static void keys(TextView field, String typed) {
        // Each append fires the field's text watchers once, just as a single key press would.
        for (char c : typed.toCharArray()) field.append(String.valueOf(c));
    }

    /** Call opens the dialer with the agent's number; closing returns to the app and ends the flow. */
    private static void callAndClose(Activity thanks, String phone, MainActivity main, Activity... flow) throws Exception {
        Host.tap(thanks, R.id.call_button);
        // The dial intent must carry exactly the agent's number as its scheme-specific part.
        Intent dial = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(phone, dial.getData().getSchemeSpecificPart());
        Host.tap(thanks, R.id.back_button);
        assertTrue(thanks.isFinishing());
        // The simple class name in each message shows which screen failed to finish.
        for (Activity a : flow) assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        // Closing the flow must return to the main screen, not close it.
        assertFalse(main.isFinishing());
    }

    private static View onPage(Activity q, Predicate<View> wanted) {
        // Searches only the shown views of the page container, in depth-first order.
        for (View v : shown(q.findViewById(R.id.container_layout), new ArrayList<>())) if (wanted.test(v)) return v;
        // Reached when no shown view matches, which fails the test.
        throw new AssertionError("not on the page");
    }

    private static List<View> shown(View v, List<View> out) {
        // A view that is not shown hides all of its children, so the whole subtree is skipped.
        if (!v.isShown()) return out;
        out.add(v);
        // Goes through the children in order, so parents are listed before their children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The quote the stand-in recorded last. */
    private static JsonObject last() throws Exception {
        // Copies the recorded quotes in the order the map returns them and takes the last one.
        List<JsonObject> all = new ArrayList<>(Quotes.of(Host.backend()).quotes.values());
        return all.get(all.size() - 1);
    }
}
