/*
 * Stand-in for the app's REST backend: the quote flows (server.md §9-§12): Medicare Advantage,
 * prescription drug card, Medicare shop and get-a-quote. Counties, drugs, plans, carrier rates and
 * the questionnaires come from quotes.json; plans and prices are computed from a quote's inputs.
 * Quotes, answers and requests live in this object, one per Backend.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class Quotes {
    private static final Map<Backend, Quotes> all = Collections.synchronizedMap(new WeakHashMap<Backend, Quotes>());

    /** The Quotes registered on that Backend. */
    public static Quotes of(Backend b) {
        return all.get(b);
    }

    /** quotes.json as loaded. */
    public final JsonObject conf;
    /** MA and PDP quotes by quote_id: kind, user_id, age, state, fips, county, zip, physicians, drugs, plan, answers (step id -> answers), agent. */
    public final Map<Integer, JsonObject> quotes = new LinkedHashMap<>();
    /** get-medicare-pricing searches (the contact details are the lead). */
    public final List<JsonObject> pricings = new ArrayList<>();
    /** submit-medicare-shop-request: the request as recorded, with the computed cost and agent_id. */
    public final List<JsonObject> shopRequests = new ArrayList<>();
    /** get-a-quote sessions by quote key: key, company_name, plan, answers (question_id -> answers), agent. */
    public final Map<String, JsonObject> shopQuotes = new LinkedHashMap<>();

    private final Backend b;
    private int nextQuote = 1, nextEntry = 1; // quote ids; physician and drug entry ids

    private Quotes(Backend b) throws IOException {
        this.b = b;
        try (InputStream in = Quotes.class.getResourceAsStream("quotes.json")) {
            conf = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static void register(Backend b) throws IOException {
        Quotes q = new Quotes(b);
        all.put(b, q);
        q.on("get-medicare-advantage-welcome", r -> q.welcome(r, "ma"));
        q.on("get-prescription-drug-card-welcome", r -> q.welcome(r, "pdp"));
        q.on("get-medicare-advantage-user-profile-details", r -> q.profile(r, "ma"));
        q.on("get-prescription-drug-card-user-profile-details", r -> q.profile(r, "pdp"));
        q.on("get-county-fips-by-state", q::counties);
        q.on("create-medicare-advatage-quote", r -> q.create(r, "ma"));
        q.on("create-prescription-drug-card-quote", r -> q.create(r, "pdp"));
        q.on("add-physicians-to-quote", q::addPhysicians);
        q.on("medicare-advatage-drug-search", q::drugSearch);
        q.on("add-the-drugs-to-the-quote", r -> q.addDrugs(r, "ma"));
        q.on("add-the-drugs-to-the-pdp-quote", r -> q.addDrugs(r, "pdp"));
        q.on("medicare-advantage-get-plans", q::getPlans);
        q.on("select-plan-add-to-quote", q::selectPlan);
        q.on("get-medicare-advantage-plan-question", r -> q.question(r, "ma"));
        q.on("get-prescription-drug-card-question", r -> q.question(r, "pdp"));
        q.on("send-medicare-advantage-plan-answer", r -> q.answer(r, "ma"));
        q.on("send-prescription-drug-card-answer", r -> q.answer(r, "pdp"));
        q.on("get-medicare-filters", q::filters);
        q.on("get-medicare-pricing", q::pricing);
        q.on("submit-medicare-shop-request", q::submitShop);
        q.on("get-medicare-shop-question", q::shopQuestion);
        q.on("send-medicare-shop-answer", q::shopAnswer);
    }

    /** An unknown token gets Backend.invalid(); "" and "0" pass as anonymous. Handlers run one at a time. */
    private void on(String name, Backend.Handler h) {
        b.route(name, r -> {
            if (r.user == null && !r.token.isEmpty() && !r.token.equals("0")) return Backend.invalid();
            synchronized (this) {
                try {
                    return h.handle(r);
                } catch (Reply e) {
                    return e.body;
                }
            }
        });
    }

    /** Ends a handler with this reply. */
    private static final class Reply extends Exception {
        final JsonObject body;

        Reply(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    // ---- MA / PDP ----

    Object welcome(Request r, String kind) {
        JsonObject w = obj(conf, "welcome").getAsJsonObject(kind).deepCopy();
        w.addProperty("message", s(w, "message").replace("{name}", firstName(r.user, null)));
        return Backend.wrap(w);
    }

    Object profile(Request r, String kind) {
        JsonObject p = obj(conf, "profile"), v = p.getAsJsonObject(kind).deepCopy();
        JsonArray labels = p.getAsJsonArray("labels"), qs = new JsonArray();
        JsonObject ages = new JsonObject(), states = new JsonObject();
        for (int a = p.get("age_min").getAsInt(); a <= p.get("age_max").getAsInt(); a++) ages.addProperty("" + a, "" + a);
        qs.add(viewQuestion(labels.get(0).getAsString(), p.get("age_default").getAsString(), ages)); // the age is not on record
        for (Map.Entry<String, JsonElement> e : obj(conf, "states").entrySet()) states.addProperty(e.getKey(), s(e.getValue().getAsJsonObject(), "name"));
        qs.add(viewQuestion(labels.get(1).getAsString(), userState(r.user), states));
        qs.add(viewQuestion(labels.get(2).getAsString(), null, null));
        if (kind.equals("ma")) qs.add(viewQuestion(labels.get(3).getAsString(), r.user == null ? null : s(r.user, "zip"), null));
        v.add("questions", qs);
        return Backend.wrap(v);
    }

    Object counties(Request r) {
        JsonObject st = state(r.param("state"));
        JsonArray out = new JsonArray();
        if (st != null) for (JsonElement c : st.getAsJsonArray("counties")) out.add(pick(c.getAsJsonObject(), "county", "fips", "city"));
        JsonObject d = new JsonObject();
        d.add("fips", out);
        return Backend.wrap(d);
    }

    Object create(Request r, String kind) {
        if (r.user == null) return Backend.invalid();
        JsonObject p = obj(conf, "profile");
        String age = r.param("age"), st = r.param("state"), fips = r.param("fips"), zip = r.param("zip");
        zip = zip == null ? "" : zip;
        Integer a = integer(age);
        if (a == null || a < p.get("age_min").getAsInt() || a > p.get("age_max").getAsInt()) return error(422, "Please choose your age");
        if (state(st) == null) return error(422, "Please choose your state");
        JsonObject county = county(st, fips);
        if (county == null) return error(422, "Please choose a county of " + s(state(st), "name"));
        if (!zip.matches("[0-9]{5}") && !(kind.equals("pdp") && zip.isEmpty())) return error(422, "Zip code must be 5 digits");
        JsonObject q = new JsonObject();
        int id = nextQuote++;
        q.addProperty("quote_id", id);
        q.addProperty("kind", kind);
        q.addProperty("user_id", s(r.user, "id"));
        q.addProperty("age", "" + a);
        q.addProperty("state", st);
        q.addProperty("fips", fips);
        q.addProperty("county", s(county, "county"));
        q.addProperty("zip", zip);
        q.add("physicians", new JsonArray());
        q.add("drugs", new JsonArray());
        q.add("answers", new JsonObject());
        quotes.put(id, q);
        JsonObject d = new JsonObject();
        d.addProperty("quote_id", id);
        return Backend.wrap(d);
    }

    Object addPhysicians(Request r) throws Reply {
        JsonObject q = quote(r, "ma");
        List<String> names = r.params("physican[]"), cities = r.params("city[]"), states = r.params("state[]"), specs = r.params("specialty[]");
        if (names.isEmpty() || cities.size() != names.size() || states.size() != names.size() || specs.size() != names.size())
            return error(422, "Each physician needs a name, city, state and specialty");
        JsonArray ids = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).trim().isEmpty() || cities.get(i).trim().isEmpty() || states.get(i).trim().isEmpty() || specs.get(i).trim().isEmpty())
                return error(422, "Each physician needs a name, city, state and specialty");
        }
        for (int i = 0; i < names.size(); i++) {
            JsonObject e = new JsonObject();
            e.addProperty("name", names.get(i).trim());
            e.addProperty("city", cities.get(i).trim());
            e.addProperty("state", states.get(i).trim());
            e.addProperty("specialty", specs.get(i).trim());
            ids.add(addEntry(q.getAsJsonArray("physicians"), e));
        }
        JsonObject d = new JsonObject();
        d.add("physicians_added", ids);
        return Backend.wrap(d);
    }

    Object drugSearch(Request r) {
        String term = r.param("search") == null ? "" : r.param("search").trim().toLowerCase(Locale.US);
        List<JsonObject> hits = new ArrayList<>();
        if (!term.isEmpty()) {
            for (JsonElement e : conf.getAsJsonArray("drugs")) {
                JsonObject d = e.getAsJsonObject();
                String name = s(d, "DrugName").toLowerCase(Locale.US), chem = s(d, "ChemicalName").toLowerCase(Locale.US);
                int match = name.startsWith(term) ? 1 : name.contains(term) ? 2 : chem.contains(term) ? 3 : 0;
                if (match == 0) continue;
                JsonObject h = d.deepCopy();
                h.remove("cost");
                h.addProperty("SearchMatchType", match);
                hits.add(h);
            }
        }
        hits.sort(Comparator.comparingInt((JsonObject h) -> h.get("SearchMatchType").getAsInt()).thenComparing(h -> s(h, "DrugName")));
        JsonArray results = new JsonArray();
        for (JsonObject h : hits) results.add(h);
        JsonObject d = new JsonObject();
        d.add("results", results);
        return Backend.wrap(d);
    }

    Object addDrugs(Request r, String kind) throws Reply {
        JsonObject q = quote(r, kind);
        List<String> ids = r.params("drug_id[]");
        if (ids.isEmpty()) return error(422, "Please add drug(s)");
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids) {
            JsonObject d = drug(id);
            if (d == null) return error(404, "Drug " + id + " is not in the catalog");
            found.add(d);
        }
        JsonArray added = new JsonArray();
        for (JsonObject d : found) added.add(addEntry(q.getAsJsonArray("drugs"), pick(d, "DrugID", "DrugName")));
        JsonObject d = new JsonObject();
        d.add("drugs_added", added);
        return Backend.wrap(d);
    }

    Object getPlans(Request r) throws Reply {
        JsonObject q = quote(r, "ma");
        JsonObject d = new JsonObject();
        d.add("plans", plans(q));
        return Backend.wrap(d);
    }

    Object selectPlan(Request r) throws Reply {
        JsonObject q = quote(r, "ma");
        for (JsonElement p : plans(q)) {
            if (s(p.getAsJsonObject(), "ID").equals(r.param("ID"))) {
                q.add("plan", p);
                JsonObject d = new JsonObject();
                d.addProperty("code", 201);
                d.addProperty("message", "Plan added to the quote");
                return Backend.wrap(d);
            }
        }
        return error(404, "Plan " + r.param("ID") + " is not offered for this quote");
    }

    /** question_id absent: the first unanswered step (the closing step once all are answered); else that step. */
    Object question(Request r, String kind) throws Reply {
        JsonObject q = quote(r, kind);
        if (s(q, "kind").equals("ma") && !q.has("plan")) return error(409, "Please choose a plan first");
        JsonArray steps = steps(q);
        String qid = r.param("question_id");
        int i = qid == null || qid.isEmpty() ? firstUnanswered(q) : stepIndex(steps, qid);
        if (i < 0 && qid != null && !qid.isEmpty()) return error(404, "Question " + qid + " was not found");
        if (i < 0) return questionReply(q, done(q), steps.size() - 1);
        return questionReply(q, step(q, i), i - 1);
    }

    Object answer(Request r, String kind) throws Reply {
        JsonObject q = quote(r, kind);
        JsonArray steps = steps(q);
        if (s(q, "kind").equals("ma") && !q.has("plan")) return error(409, "Please choose a plan first");
        int i = stepIndex(steps, r.param("question_id"));
        if (i < 0) return error(404, "Question " + r.param("question_id") + " was not found");
        Map<String, String> ans = r.prefixed("answer[");
        String bad = check(steps.get(i).getAsJsonObject().getAsJsonArray("options"), ans);
        if (bad != null) return error(422, bad);
        q.getAsJsonObject("answers").add(s(steps.get(i).getAsJsonObject(), "id"), toJson(ans));
        if (s(q, "zip").isEmpty() && ans.containsKey("zip")) q.addProperty("zip", ans.get("zip"));
        int next = i + 1 < steps.size() ? i + 1 : firstUnanswered(q);
        return questionReply(q, next < 0 ? done(q) : step(q, next), i);
    }

    // ---- Medicare shop ----

    Object filters(Request r) {
        JsonObject shop = obj(conf, "shop"), d = new JsonObject();
        JsonArray ages = new JsonArray();
        for (int a = shop.get("age_min").getAsInt(); a <= shop.get("age_max").getAsInt(); a++) {
            JsonObject o = new JsonObject();
            o.addProperty("value", "" + a);
            o.addProperty("text", "" + a);
            ages.add(o);
        }
        d.add("age", section(ages));
        d.add("gender", section(strip(shop.getAsJsonArray("genders"))));
        d.add("medicare_tobacco_usage", section(strip(shop.getAsJsonArray("tobacco"))));
        d.add("medicare_parts", section(shop.getAsJsonArray("parts")));
        d.add("med_supp_educational_videos", section(shop.getAsJsonArray("videos")));
        d.add("med_supp_educational_videos_by_state", section(shop.getAsJsonArray("videos_by_state")));
        return Backend.wrap(d);
    }

    Object pricing(Request r) {
        String bad = checkShop(r);
        if (bad != null) {
            JsonObject o = Backend.wrap(new JsonArray());
            o.addProperty("message", bad);
            return o;
        }
        JsonObject lead = toJson(params(r, "zipcode", "age", "gender", "tobacco", "plan"));
        lead.addProperty("user_id", r.user == null ? null : s(r.user, "id"));
        lead.add("answers", toJson(r.prefixed("answers[")));
        pricings.add(lead);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement c : obj(conf, "shop").getAsJsonArray("carriers")) {
            Double month = monthly(c.getAsJsonObject(), r);
            if (month != null) rows.add(row(c.getAsJsonObject(), r, month));
        }
        rows.sort(Comparator.comparingDouble(x -> Double.parseDouble(s(x.getAsJsonObject("rate"), "month"))));
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return Backend.wrap(out);
    }

    Object submitShop(Request r) {
        if (r.user == null) return Backend.invalid();
        String uid = r.param("user_id");
        if (uid != null && !uid.isEmpty() && !uid.equals(s(r.user, "id"))) return error(403, "This request does not belong to your account");
        String bad = checkShop(r);
        if (bad != null) return error(422, bad);
        JsonObject carrier = null;
        for (JsonElement c : obj(conf, "shop").getAsJsonArray("carriers"))
            if (s(c.getAsJsonObject(), "name").equals(r.param("company_name"))) carrier = c.getAsJsonObject();
        Double month = carrier == null ? null : monthly(carrier, r);
        if (month == null) return error(404, "No " + r.param("plan") + " rates from " + r.param("company_name"));
        Map<String, String> ans = r.prefixed("answers[");
        String email = ans.get("customer-email") == null ? "" : ans.get("customer-email").trim();
        if (email.isEmpty()) return error(422, "Email is required");
        String name = ans.get("customer-name") == null || ans.get("customer-name").trim().isEmpty() ? firstName(r.user, null) : ans.get("customer-name").trim();
        JsonObject agent = agentFor(r.user, stateOfZip(r.param("zipcode")));
        JsonObject req = toJson(params(r, "zipcode", "age", "gender", "tobacco", "plan", "company_name", "effective_date"));
        req.addProperty("user_id", s(r.user, "id"));
        req.addProperty("cost", money(month));
        req.addProperty("email", email);
        req.addProperty("phone", ans.get("customer-phone"));
        req.addProperty("name", name);
        req.addProperty("agent_id", s(agent, "id"));
        shopRequests.add(req);
        JsonObject d = new JsonObject();
        d.addProperty("code", 201);
        d.addProperty("message", "Your request has been sent");
        d.add("agent", agentInfo(agent, s(obj(conf, "thankyou"), "shop").replace("{name}", name).replace("{company}", s(carrier, "name"))
                .replace("{plan}", planText(r.param("plan"))).replace("{cost}", money(month))));
        return Backend.wrap(d);
    }

    // ---- get-a-quote (§12) ----

    Object shopQuestion(Request r) {
        if (r.user == null) return Backend.invalid();
        String key = r.param("key");
        for (JsonElement c : obj(conf, "shop").getAsJsonArray("carriers")) {
            JsonObject carrier = c.getAsJsonObject();
            for (String part : carrier.getAsJsonObject("rates").keySet()) {
                if (!(s(carrier, "key") + "-" + part).equals(key)) continue;
                JsonObject sq = new JsonObject();
                sq.addProperty("quote", "SQ" + (shopQuotes.size() + 1));
                sq.addProperty("user_id", s(r.user, "id"));
                sq.addProperty("key", key);
                sq.addProperty("company_name", s(carrier, "name"));
                sq.addProperty("plan", part);
                sq.addProperty("cost", r.param("cost") == null ? "0" : r.param("cost"));
                sq.add("answers", new JsonObject());
                shopQuotes.put(s(sq, "quote"), sq);
                JsonObject d = pick(sq, "quote", "user_id");
                d.addProperty("message", "");
                d.add("question_count", questionCount(sq));
                d.add("quote_question_audit", new JsonArray());
                d.add("question", shopStep(sq, r.user, 0));
                return Backend.wrap(d);
            }
        }
        return error(404, "Quote " + key + " was not found");
    }

    Object shopAnswer(Request r) {
        if (r.user == null) return Backend.invalid();
        JsonObject sq = shopQuotes.get(r.param("quote"));
        if (sq == null || !s(sq, "user_id").equals(s(r.user, "id"))) return error(404, "Quote " + r.param("quote") + " was not found");
        JsonArray qs = obj(conf, "shop").getAsJsonArray("questions");
        Map<String, String> ans = r.prefixed("answers[");
        int i = 0; // the question whose fields were sent (Back is client-side only)
        for (int k = qs.size() - 1; k >= 0 && i == 0; k--) {
            boolean all = true;
            for (JsonElement v : qs.get(k).getAsJsonObject().getAsJsonArray("question_variables")) all &= ans.containsKey(key(v.getAsJsonObject()));
            if (all) i = k;
        }
        String bad = check(qs.get(i).getAsJsonObject().getAsJsonArray("question_variables"), ans);
        if (bad != null) return error(422, bad);
        sq.getAsJsonObject("answers").add(s(qs.get(i).getAsJsonObject(), "question_id"), toJson(ans));
        JsonObject d = new JsonObject();
        d.addProperty("code", 201);
        int next = i + 1 < qs.size() ? i + 1 : -1;
        for (int k = 0; k < qs.size() && next < 0; k++) if (!sq.getAsJsonObject("answers").has(s(qs.get(k).getAsJsonObject(), "question_id"))) next = k;
        if (next < 0) {
            JsonObject agent = agentFor(r.user, stateOfZip(r.param("zipcode")));
            sq.addProperty("agent_id", s(agent, "id"));
            d.addProperty("message", "Your request has been sent");
            d.add("agent", agentInfo(agent, s(obj(conf, "thankyou"), "shop").replace("{name}", firstName(r.user, sq))
                    .replace("{company}", s(sq, "company_name")).replace("{plan}", planText(s(sq, "plan"))).replace("{cost}", s(sq, "cost"))));
        } else {
            d.addProperty("message", "Answer saved");
            d.add("directions", shopStep(sq, r.user, next));
        }
        d.add("question_count", questionCount(sq));
        return Backend.wrap(d);
    }

    // ---- helpers ----

    /** The quote of quote_id owned by the caller, of that kind, or the error reply. */
    private JsonObject quote(Request r, String kind) throws Reply {
        if (r.user == null) throw new Reply(Backend.invalid());
        Integer id = integer(r.param("quote_id"));
        JsonObject q = id == null ? null : quotes.get(id);
        if (q == null || !s(q, "user_id").equals(s(r.user, "id"))) throw new Reply(error(404, "Quote " + r.param("quote_id") + " was not found"));
        if (!s(q, "kind").equals(kind))
            throw new Reply(error(409, "Quote " + id + " is not a " + (kind.equals("ma") ? "Medicare Advantage" : "prescription drug card") + " quote"));
        return q;
    }

    /** Plans sold in the quote's state, priced for its county, age and drugs. */
    private JsonArray plans(JsonObject q) {
        JsonObject county = county(s(q, "state"), s(q, "fips"));
        double ageFactor = 1 + Math.max(0, Integer.parseInt(s(q, "age")) - 65) * conf.get("age_step").getAsDouble();
        double drugCost = 0;
        for (JsonElement d : q.getAsJsonArray("drugs")) drugCost += drug(s(d.getAsJsonObject(), "DrugID")).get("cost").getAsDouble();
        JsonArray out = new JsonArray();
        for (JsonElement e : conf.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (!p.getAsJsonArray("states").contains(q.get("state"))) continue;
            double medical = round(county.get("base").getAsDouble() * p.get("factor").getAsDouble() * ageFactor * 12);
            double drugs = p.get("HasDrugCoverage").getAsBoolean() ? round(drugCost * p.get("drug_share").getAsDouble() * 12) : 0;
            p.addProperty("ID", s(p, "PlanID") + "-" + s(q, "fips"));
            p.addProperty("MedicalPremium", medical);
            p.addProperty("DrugPremium", drugs);
            p.addProperty("AnnualPlanPremium", round(medical + drugs));
            p.addProperty("description", s(conf, "plan_description").replace("{CarrierName}", s(p, "CarrierName")).replace("{PlanSubType}", s(p, "PlanSubType")));
            p.remove("states");
            p.remove("factor");
            p.remove("drug_share");
            out.add(p);
        }
        return out;
    }

    private JsonArray steps(JsonObject q) {
        return obj(conf, "questions").getAsJsonArray(s(q, "kind"));
    }

    private static int stepIndex(JsonArray steps, String id) {
        for (int i = 0; i < steps.size(); i++) if (s(steps.get(i).getAsJsonObject(), "id").equals(id)) return i;
        return -1;
    }

    private int firstUnanswered(JsonObject q) {
        JsonArray steps = steps(q);
        for (int i = 0; i < steps.size(); i++) if (!q.getAsJsonObject("answers").has(s(steps.get(i).getAsJsonObject(), "id"))) return i;
        return -1;
    }

    /** Step i with each field prefilled from its answer, else from the account. */
    private JsonObject step(JsonObject q, int i) {
        JsonObject st = steps(q).get(i).getAsJsonObject().deepCopy();
        JsonObject given = q.getAsJsonObject("answers").getAsJsonObject(s(st, "id"));
        for (JsonElement e : st.getAsJsonArray("options")) {
            JsonObject v = e.getAsJsonObject();
            String a = given == null ? null : s(given, key(v)), pre = v.has("prefill") ? s(user(q), s(v, "prefill")) : null;
            if (a != null && "date".equals(s(v, "type"))) a = iso(a);
            v.remove("prefill");
            v.addProperty("placeholder", a != null ? a : pre != null ? pre : "");
            if (a != null) v.addProperty("answer", a);
        }
        return st;
    }

    /** The closing step: it carries the agent the quote went to, assigned on first reaching it. */
    private JsonObject done(JsonObject q) {
        if (!q.has("agent")) {
            JsonObject u = user(q), agent = agentFor(u, s(q, "state"));
            StringBuilder drugs = new StringBuilder();
            for (JsonElement d : q.getAsJsonArray("drugs")) drugs.append(drugs.length() > 0 ? ", " : "").append(s(d.getAsJsonObject(), "DrugName"));
            JsonObject first = q.getAsJsonObject("answers").getAsJsonObject("1");
            String name = first != null && first.has("first_name") ? s(first, "first_name") : firstName(u, null);
            q.addProperty("agent_id", s(agent, "id"));
            q.add("agent", agentInfo(agent, s(obj(conf, "thankyou"), s(q, "kind")).replace("{name}", name).replace("{quote}", s(q, "quote_id"))
                    .replace("{plan}", q.has("plan") ? s(q.getAsJsonObject("plan"), "PlanName") : "").replace("{drugs}", drugs.toString())));
        }
        JsonObject st = new JsonObject();
        st.addProperty("id", "done");
        st.addProperty("title", s(obj(conf, "thankyou"), "title"));
        st.addProperty("message", "");
        st.add("options", new JsonArray());
        st.add("agent", q.get("agent"));
        return st;
    }

    private JsonObject questionReply(JsonObject q, JsonObject active, int prev) {
        JsonObject qi = new JsonObject();
        JsonArray a = new JsonArray(), p = new JsonArray();
        a.add(active);
        if (prev >= 0) p.add(step(q, prev));
        qi.add("active", a);
        qi.add("previous", p);
        qi.addProperty("quote", s(q, "quote_id"));
        JsonObject d = new JsonObject();
        d.add("question", qi);
        return Backend.wrap(d);
    }

    /** The first problem with the answers to these fields, as the user should read it; null when fine. */
    private static String check(JsonArray vars, Map<String, String> ans) {
        for (JsonElement e : vars) {
            JsonObject v = e.getAsJsonObject();
            String type = s(v, "type"), title = s(v, "title"), val = ans.get(key(v)), rule = s(v, "validation");
            if ("apply".equals(type)) {
                if (!"true".equals(val)) return "Please press " + title;
                continue;
            }
            if (val == null || val.trim().isEmpty()) {
                if (key(v).equals("middle") || "none".equals(rule)) continue;
                return title + " is required";
            }
            if ("select".equals(type)) {
                boolean ok = false;
                for (JsonElement o : v.getAsJsonArray("options")) ok |= s(o.getAsJsonObject(), "value").equals(val);
                if (!ok) return title + ": please choose one of the options";
            } else if ("date".equals(type) && iso(val) == null) {
                return title + " must be a date (MM-DD-YYYY)";
            } else if ("email".equals(rule) && !val.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")) {
                return "Please enter a valid email address";
            } else if ("phone".equals(rule) && !val.matches("\\([0-9]{3}\\) [0-9]{3}-[0-9]{4}|1 ?[0-9]{3}-[0-9]{3}-[0-9]{4}")) {
                return "Please enter the phone number as (555) 555-5555";
            } else if ("number".equals(rule) && !val.matches("[0-9]+")) {
                return title + " must be a number";
            }
        }
        return null;
    }

    /** The answer name of a field: apply buttons send apply_now, a field without value its title. */
    private static String key(JsonObject v) {
        if ("apply".equals(s(v, "type"))) return "apply_now";
        return v.has("value") && !s(v, "value").isEmpty() ? s(v, "value") : s(v, "title");
    }

    /** MM-dd-yyyy (as sent) or yyyy-MM-dd to yyyy-MM-dd; null when not a date. */
    private static String iso(String date) {
        for (String f : new String[]{"MM-dd-yyyy", "yyyy-MM-dd"}) {
            SimpleDateFormat in = new SimpleDateFormat(f, Locale.US);
            in.setLenient(false);
            try {
                if (date.length() == 10) return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private String checkShop(Request r) {
        JsonObject shop = obj(conf, "shop");
        Integer age = integer(r.param("age"));
        if (r.param("zipcode") == null || !r.param("zipcode").matches("[0-9]{5}")) return "Zip code must be 5 digits";
        if (age == null || age < shop.get("age_min").getAsInt() || age > shop.get("age_max").getAsInt()) return "Please choose your age";
        if (option(shop.getAsJsonArray("genders"), r.param("gender")) == null) return "Please choose your gender";
        if (option(shop.getAsJsonArray("tobacco"), r.param("tobacco")) == null) return "Please choose whether you use tobacco";
        if (option(shop.getAsJsonArray("parts"), r.param("plan")) == null) return "Please choose a plan";
        return null;
    }

    /** The carrier's monthly rate for the request's plan, zip, age, gender and tobacco; null when it does not sell the plan. */
    private Double monthly(JsonObject carrier, Request r) {
        JsonObject shop = obj(conf, "shop");
        JsonElement base = carrier.getAsJsonObject("rates").get(r.param("plan"));
        if (base == null) return null;
        double f = (1 + (Integer.parseInt(r.param("age")) - 65) * shop.get("age_step").getAsDouble())
                * option(shop.getAsJsonArray("genders"), r.param("gender")).get("factor").getAsDouble()
                * option(shop.getAsJsonArray("tobacco"), r.param("tobacco")).get("factor").getAsDouble()
                * shop.getAsJsonObject("zip_factors").get(r.param("zipcode").substring(0, 1)).getAsDouble();
        return round(base.getAsDouble() * f);
    }

    private JsonObject row(JsonObject carrier, Request r, double month) {
        LocalDate start = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        JsonObject o = pick(carrier, "business_type", "name", "drug_group"), rate = new JsonObject(), prof = new JsonObject();
        rate.addProperty("month", money(month));
        rate.addProperty("quarter", money(month * 3));
        rate.addProperty("semi_annual", money(month * 6));
        rate.addProperty("annual", money(month * 12));
        prof.addProperty("tobacco", r.param("tobacco"));
        prof.addProperty("age", Integer.parseInt(r.param("age")));
        prof.addProperty("gender", r.param("gender"));
        o.add("rate", rate);
        o.addProperty("key", s(carrier, "key") + "-" + r.param("plan"));
        o.addProperty("effective_date", start.toString());
        o.addProperty("expires_date", start.plusYears(1).minusDays(1).toString());
        o.add("profile", prof);
        return o;
    }

    private JsonObject shopStep(JsonObject sq, JsonObject user, int i) {
        JsonArray qs = obj(conf, "shop").getAsJsonArray("questions");
        JsonObject st = qs.get(i).getAsJsonObject().deepCopy(), dir = new JsonObject();
        JsonObject given = sq.getAsJsonObject("answers").getAsJsonObject(s(st, "question_id"));
        st.addProperty("id", s(st, "question_id"));
        st.addProperty("sort", "" + (i + 1));
        dir.addProperty("previous", i > 0 ? s(qs.get(i - 1).getAsJsonObject(), "question_id") : "0");
        dir.addProperty("next", i + 1 < qs.size() ? s(qs.get(i + 1).getAsJsonObject(), "question_id") : "0");
        st.add("directions", dir);
        for (JsonElement e : st.getAsJsonArray("question_variables")) {
            JsonObject v = e.getAsJsonObject();
            String a = given == null ? null : s(given, key(v)), pre = v.has("prefill") ? s(user, s(v, "prefill")) : null;
            v.remove("prefill");
            v.addProperty("pre_fill", a != null ? a : pre != null ? pre : "");
            if (a != null) v.addProperty("answer", a);
        }
        return st;
    }

    private JsonObject questionCount(JsonObject sq) {
        JsonArray qs = obj(conf, "shop").getAsJsonArray("questions");
        JsonObject c = new JsonObject();
        c.addProperty("total_questions", "" + qs.size());
        c.addProperty("ready", "" + sq.getAsJsonObject("answers").size());
        c.addProperty("answered", "" + sq.getAsJsonObject("answers").size());
        c.addProperty("last_question_id", s(qs.get(qs.size() - 1).getAsJsonObject(), "question_id"));
        return c;
    }

    /** The user's own agent, else one in that state, else the first. */
    private JsonObject agentFor(JsonObject user, String state) {
        JsonObject own = user == null || s(user, "agent_id") == null ? null : b.agentById(s(user, "agent_id"));
        if (own != null) return own;
        for (JsonElement a : b.data.getAsJsonArray("agents"))
            if (state != null && state.equals(s(a.getAsJsonObject(), "state"))) return a.getAsJsonObject();
        return b.data.getAsJsonArray("agents").get(0).getAsJsonObject();
    }

    /** The AnswerAgentInfo the thank-you screen shows. */
    private JsonObject agentInfo(JsonObject agent, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("name", s(agent, "first") != null ? s(agent, "first") + " " + s(agent, "last") : s(agent, "agent_name"));
        o.addProperty("title", s(obj(conf, "thankyou"), "title"));
        o.addProperty("email", s(agent, "agent_email"));
        o.addProperty("phone", s(agent, "agent_phone"));
        o.addProperty("avatar", s(agent, "agent_image") != null ? s(agent, "agent_image") : s(agent, "avatar"));
        o.addProperty("message", message.replace("{agent}", o.get("name").getAsString()));
        return o;
    }

    private JsonObject user(JsonObject q) {
        synchronized (b.users) {
            for (JsonObject u : b.users) if (s(q, "user_id").equals(s(u, "id"))) return u;
        }
        return null;
    }

    private String userState(JsonObject user) {
        if (user == null) return null;
        String st = s(user, "state");
        return state(st) != null ? st : stateOfZip(s(user, "zip"));
    }

    private String stateOfZip(String zip) {
        if (zip == null) return null;
        for (Map.Entry<String, JsonElement> e : obj(conf, "states").entrySet())
            for (JsonElement p : e.getValue().getAsJsonObject().getAsJsonArray("zips")) if (zip.startsWith(p.getAsString())) return e.getKey();
        return null;
    }

    private JsonObject state(String abbr) {
        return abbr == null ? null : obj(conf, "states").getAsJsonObject(abbr);
    }

    private JsonObject county(String state, String fips) {
        JsonObject st = state(state);
        if (st != null) for (JsonElement c : st.getAsJsonArray("counties")) if (s(c.getAsJsonObject(), "fips").equals(fips)) return c.getAsJsonObject();
        return null;
    }

    private JsonObject drug(String id) {
        for (JsonElement d : conf.getAsJsonArray("drugs")) if (s(d.getAsJsonObject(), "DrugID").equals(id)) return d.getAsJsonObject();
        return null;
    }

    private String planText(String value) {
        JsonObject o = option(obj(conf, "shop").getAsJsonArray("parts"), value);
        return o == null ? value : s(o, "text");
    }

    /** Adds the entry under a new id unless an equal one is there; returns its id. */
    private int addEntry(JsonArray list, JsonObject e) {
        for (JsonElement x : list) {
            JsonObject y = x.getAsJsonObject().deepCopy();
            y.remove("id");
            if (y.equals(e)) return x.getAsJsonObject().get("id").getAsInt();
        }
        e.addProperty("id", nextEntry++);
        list.add(e);
        return e.get("id").getAsInt();
    }

    private static String firstName(JsonObject user, JsonObject sq) {
        String n = user == null ? null : s(user, "firstName") != null ? s(user, "firstName") : s(user, "name");
        if (sq != null && sq.getAsJsonObject("answers").getAsJsonObject("1") != null) n = s(sq.getAsJsonObject("answers").getAsJsonObject("1"), "first_name");
        return n == null || n.isEmpty() ? "there" : n;
    }

    private static JsonObject viewQuestion(String label, String def, JsonObject options) {
        JsonObject o = new JsonObject();
        o.addProperty("question", label);
        if (def != null && !def.isEmpty()) o.addProperty("default", def);
        if (options != null) o.add("options", options);
        return o;
    }

    private static JsonObject section(JsonArray options) {
        JsonObject o = new JsonObject();
        o.add("options", options);
        return o;
    }

    /** Options without their pricing factor. */
    private static JsonArray strip(JsonArray options) {
        JsonArray out = new JsonArray();
        for (JsonElement e : options) out.add(pick(e.getAsJsonObject(), "value", "text"));
        return out;
    }

    private static JsonObject option(JsonArray options, String value) {
        for (JsonElement e : options) if (s(e.getAsJsonObject(), "value").equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static Map<String, String> params(Request r, String... names) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String n : names) m.put(n, r.param(n));
        return m;
    }

    private static JsonObject toJson(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.getAsJsonObject(k);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Integer integer(String v) {
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static JsonObject error(int code, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("code", code);
        d.addProperty("type", "error");
        d.addProperty("message", message);
        return Backend.wrap(d);
    }
}
