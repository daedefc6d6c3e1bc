/*
 * Wraps each backend request in a static method that reports its outcome through APICallback as a
 * result, a status string and a message. Each method gets the shared Retrofit interface from
 * sharedInterface() and enqueues the call. In onResponse it turns the body back into JSON text
 * with Gson, reads its "data" member with org.json, and maps that object or array onto a model
 * class with Gson before calling back. The only shared state is the lazily created
 * __api_interface. Outcomes use the status fields below: successCode on success, callFailure
 * mainly from onFailure, parsingError for JSON problems and server rejections, and
 * invalidApiKeyCode from the agent lookup.
 */
package com.alex.common.utils.netutil;

import com.alex.model.AdvPlanQueryInfo;
import com.alex.model.AgentInfo;
import com.alex.model.BaseModel;
import com.alex.model.CityInfo;
import com.alex.model.DrugInfo;
import com.alex.model.FilterInfo;
import com.alex.model.FilterItemInfo;
import com.alex.model.MAPlanInfo;
import com.alex.model.MedicareShopInfo;
import com.alex.model.MedicareShopQuestionInfo;
import com.alex.model.QuestionAnswerInfo;
import com.alex.model.StateInfo;
import com.alex.model.ViewInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All members are static, so requests are made without an instance; the only thing set up between
 * calls is the cached interface proxy.
 */
public class ApiService {
    /**
     * Receives one request's outcome. On success the message argument is null. Every failure
     * branch in this class passes null data, one of the status strings below as code, and a
     * message that is the server's text, "No Data", or an exception's localized message, which can
     * itself be null.
     */
    public interface APICallback<T> {
        public void callback(T data, String code, String message);
    }

    /**
     * Compared both as text and as a number. Integer.parseInt turns "201" into 201 for the int
     * checks in answerQuoteQuestion and submitMedicareShopRequest. It is matched against
     * String.valueOf(code) in addPlan2Quote and against the string code in getAgent.
     */
    public static String    successCode                 = "201";    // Success Code
    /**
     * In this class only getAgent returns it. It is given for any agent reply whose data.code
     * differs from successCode, whatever cause the server's message states.
     */
    public static String    invalidApiKeyCode           = "401";    // Invalid API Key Code
    /**
     * callFailure covers transport errors from onFailure and the "No Data" branches. parsingError
     * also carries server rejections from answerQuoteQuestion, submitMedicareShopRequest and
     * addPlan2Quote, so the code alone does not tell a malformed reply from a refused one.
     */
    public static String    callFailure                 = "1";    // Call Failure Code
    public static String    parsingError                = "0";    // Parsing Error

    /**
     * Cached proxy used by every request method. It stays null until the first sharedInterface()
     * call and is not reset anywhere in this class.
     */
    static ApiInterface     __api_interface             = null;

    /**
     * Builds the interface on first use and returns the same object afterwards, so every request
     * shares the configuration of RetrofitClient's instance without rebuilding it.
     */
    public static ApiInterface sharedInterface()
    {
        if(__api_interface == null)
        {

            // Retrofit's create returns a proxy whose methods build the Call objects that the
            // request methods below enqueue.
            __api_interface = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);
        }

        return __api_interface;
    }

    // Medicare Answer Quote Question API Call
    public static void answerQuoteQuestion(String key, String quote, String user_id, Map<String, String> answers, final APICallback<QuestionAnswerInfo> callback)
    {
        // user_id goes before quote here, matching the interface's parameter order rather
        // than this method's.
        Call call = sharedInterface().answerQuoteQuestion(key, user_id, quote, answers);

        // enqueue runs the request asynchronously and returns at once. The result reaches the
        // caller only through callback, from either onResponse or onFailure below.
        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // The body is re-encoded to JSON text so org.json can walk it. For an HTTP error
                // status Retrofit leaves body() null, Gson writes that as the text null, and the
                // JSONObject constructor then throws JSONException, which ends in the parsingError
                // catch.
                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    // getJSONObject throws JSONException when "data" is absent or is not an
                    // object, so such replies are reported as parsingError by the catch below.
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();

                        QuestionAnswerInfo answerInfo = gson.fromJson(jsonData.toString(), QuestionAnswerInfo.class);
                        // The numeric code inside data decides the outcome. For example, a reply
                        // with code 201 delivers the whole QuestionAnswerInfo with successCode,
                        // while code 400 goes to the else branch carrying the server's message.
                        if(answerInfo.code == Integer.parseInt(successCode))
                        {
                            callback.callback(answerInfo, successCode, null);
                        }
                        else {
                            callback.callback(null, parsingError, answerInfo.message);
                        }
                    }
                } catch (JSONException e) {
                    // The three catches map JSON structure errors, Gson type mismatches and number
                    // parsing errors to the same parsingError code. Only the message tells them
                    // apart.
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures that prevent any Response, such as no connection or a timeout, arrive
                // here instead of onResponse, carrying the Throwable's localized message.
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Submit Medicare Shop Request API Call
    public static void submitMedicareShopRequest(String key, String uid, Map<String, String> data, final APICallback<QuestionAnswerInfo> callback)
    {
        // uid and the data map are forwarded unchanged. The reply handling that follows matches
        // answerQuoteQuestion step for step, including the numeric comparison of data.code with
        // successCode.
        Call call = sharedInterface().submitMedicareShopRequest(key, uid, data);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();

                        QuestionAnswerInfo answerInfo = gson.fromJson(jsonData.toString(), QuestionAnswerInfo.class);
                        // For example, data holding code 201 passes this check and the parsed
                        // QuestionAnswerInfo, message included, is handed to the caller unchanged.
                        if(answerInfo.code == Integer.parseInt(successCode))
                        {
                            callback.callback(answerInfo, successCode, null);
                        }
                        else {
                            callback.callback(null, parsingError, answerInfo.message);
                        }
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Welcome View API Call
    public static void getMedicareAdvantageWelcome(String key, final APICallback<ViewInfo> callback)
    {
        // Only the API key is sent. The whole data object becomes a single ViewInfo, so fields
        // absent from the reply are left unset by Gson.
        Call call = sharedInterface().getMedicareAdvantageWelcome(key);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        // Success is reported for any data object that parses. No code field
                        // inside it is examined, unlike answerQuoteQuestion.
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage User Profile Data Form API Call
    public static void getMedicareAdvantageUserProfileDetails(String key, final APICallback<ViewInfo> callback)
    {
        // Same flow as getMedicareAdvantageWelcome against a different interface method. The
        // returned ViewInfo holds whatever the profile reply's data object contains.
        Call call = sharedInterface().getMedicareAdvantageUserProfileDetails(key);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage FIPS Search API Call
    public static void getCountyFipsByState(String key, String state_id, final APICallback<List<CityInfo>> callback)
    {
        // state_id is the only query value besides the key. The counties come back as an array
        // nested under data.fips rather than as data itself.
        Call call = sharedInterface().getCountyFipsByState(key, state_id);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        // getJSONArray throws JSONException if "fips" is missing or not an array,
                        // giving parsingError. An empty array yields an empty list with
                        // successCode.
                        JSONArray jsonArray = jsonData.getJSONArray("fips");

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the List<CityInfo> element type
                        // at runtime, which fromJson needs in order to build CityInfo objects
                        // instead of generic maps.
                        List<CityInfo> dataSource = gson.fromJson(jsonArray.toString(), new TypeToken<List<CityInfo>>(){}.getType());
                        callback.callback(dataSource, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Quote Create API Call
    public static void createMedicareAdvantageQuote(String key, String age, String state, String fips, String zip, final APICallback<Integer> callback)
    {
        // age, state, fips and zip are passed as strings in exactly this order. Nothing here
        // checks or formats them.
        Call call = sharedInterface().createMedicareAdvantageQuote(key, age, state, fips, zip);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        // Only quote_id is taken from the parsed ViewInfo. A reply without that
                        // field still reports successCode, carrying whatever default the field
                        // holds.
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo.quote_id, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Physicians API Call
    public static void addPhysicians2Quote(String key, String quote_id, List<String> physicians, List<String> cities, List<String> states, List<String> specialties, final APICallback<List<Integer>> callback)
    {
        // The four lists go to the interface unchanged and in this order: physicians, cities,
        // states, specialties. This method does not compare their lengths.
        Call call = sharedInterface().addPhysicians2Quote(key, quote_id, physicians, cities, states, specialties);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        // The caller receives only physicians_added from the reply. The rest of
                        // the data object is discarded.
                        callback.callback(viewInfo.physicians_added, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Prescription Name Search API Call
    public static void searchAdvantageDrug(String key, String search_term, final APICallback<List<DrugInfo>> callback)
    {
        // search_term is sent as given. Matches come back under data.results and each element is
        // mapped to one DrugInfo.
        Call call = sharedInterface().searchAdvantageDrug(key, search_term);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        JSONArray jsonArray = jsonData.getJSONArray("results");

                        Gson gson = new Gson();
                        // An empty results array produces an empty list with successCode, not a
                        // failure.
                        List<DrugInfo> drugInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<DrugInfo>>(){}.getType());
                        callback.callback(drugInfos, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Prescription Names API Call
    public static void addDrugs2Quote(String key, String quote_id, List<String> add_drugs, List<String> add_drugs_names, final APICallback<List<Integer>> callback)
    {
        // add_drugs and add_drugs_names are forwarded as two separate lists. This method neither
        // pairs them nor checks that their sizes agree.
        Call call = sharedInterface().addDrugs2Quote(key, quote_id, add_drugs, add_drugs_names);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        // The callback's data is the drugs_added field of the reply; other fields
                        // of the data object are dropped.
                        callback.callback(viewInfo.drugs_added, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Plan Fetch API Call
    public static void getMedicareAdvantagePlans(String key, String quote_id, String fips, String zip, final APICallback<List<MAPlanInfo>> callback)
    {
        // quote_id, fips and zip are sent together with the key. The plans are read from the array
        // under data.plans.
        Call call = sharedInterface().getMedicareAdvantagePlans(key, quote_id, fips, zip);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        JSONArray jsonArray = jsonData.getJSONArray("plans");

                        Gson gson = new Gson();
                        // Each element of plans becomes one MAPlanInfo. If any element fails to
                        // convert, fromJson throws JsonSyntaxException and the caller gets
                        // parsingError instead of a partial list.
                        List<MAPlanInfo> datasource = gson.fromJson(jsonArray.toString(), new TypeToken<List<MAPlanInfo>>(){}.getType());
                        callback.callback(datasource, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Advantage Selected Plan API Call
    public static void addPlan2Quote(String key, String quote_id, String plan_id, final APICallback<String> callback)
    {
        // quote_id and plan_id are sent as given. The reply is judged by its code field rather
        // than by its content.
        Call call = sharedInterface().addPlan2Quote(key, quote_id, plan_id);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // Success, with the literal "successed", only when data.code equals 201; an HTTP
                // error status or any other code is reported as parsingError with the server's
                // message, as in answerQuoteQuestion. Calls with no response at all report callFailure.
                String strJsonText = new Gson().toJson(response.body());

                try {
                    // The lookups are chained, so a missing or non-object "data" throws
                    // JSONException straight into the parsingError branch. This method has no "No
                    // Data" path.
                    JSONObject jsonData = new JSONObject(strJsonText).getJSONObject("data");
                    QuestionAnswerInfo answerInfo = new Gson().fromJson(jsonData.toString(), QuestionAnswerInfo.class);
                    // The code is compared as text, so no Integer.parseInt is involved and only
                    // JSON and Gson errors are caught. For example, a code of 201 becomes "201"
                    // and matches successCode.
                    if (successCode.equals(String.valueOf(answerInfo.code))) {
                        // The literal string is the only success payload. The parsed
                        // QuestionAnswerInfo is not passed to the caller.
                        callback.callback("successed", successCode, null);
                    } else {
                        callback.callback(null, parsingError, answerInfo.message);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //Medicare Advantage Plan Question View API Call
    public static void getMedicareAdvantagePlanQuestion(String key, String quote_id, String question_sequence, final APICallback<AdvPlanQueryInfo> callback)
    {
        // quote_id and question_sequence are sent as strings exactly as the caller supplies them.
        Call call = sharedInterface().getMedicareAdvantagePlanQuestion(key, quote_id, question_sequence);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        // data is parsed as AdvPlanQueryInfo, but the callback receives its nested
                        // question field, which is itself an AdvPlanQueryInfo. A reply without
                        // question gives successCode with null data.
                        AdvPlanQueryInfo infoData = gson.fromJson(jsonData.toString(), AdvPlanQueryInfo.class);
                        callback.callback(infoData.question, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //  Medicare Advantage Send Answer API Call
    public static void sendMedicareAdvantagePlanAnswer(String key, String quote_id, String question_sequence, Map<String, String> answer, final APICallback<AdvPlanQueryInfo> callback)
    {
        // The answer map is forwarded unchanged alongside quote_id and question_sequence.
        Call call = sharedInterface().sendMedicareAdvantagePlanAnswer(key, quote_id, question_sequence, answer);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    // There is no null check on jsonData here, so the only non-success outcomes
                    // are the catches below and onFailure. The reply's question field is returned
                    // in the same form getMedicareAdvantagePlanQuestion delivers.
                    Gson gson = new Gson();
                    AdvPlanQueryInfo infoData = gson.fromJson(jsonData.toString(), AdvPlanQueryInfo.class);
                    callback.callback(infoData.question, successCode, null);
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Prescription Drug Card Welcome View API Call
    public static void getPrescriptionDrugCardWelcome(String key, final APICallback<ViewInfo> callback)
    {
        // Mirrors getMedicareAdvantageWelcome against the prescription drug card interface method.
        // The full data object is returned as a ViewInfo with no code check.
        Call call = sharedInterface().getPrescriptionDrugCardWelcome(key);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Prescription Drug Card User Profile Data Form API Call
    public static void getPrescriptionDrugCardProfileDetails(String key, final APICallback<ViewInfo> callback)
    {
        // Calls the interface method getPresscriptionDrugCardUserProfileDetails, whose name
        // differs from this method's. A rename on either side must be made on both.
        Call call = sharedInterface().getPresscriptionDrugCardUserProfileDetails(key);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Prescription Drug Card Quote Create API Call
    public static void createPrescriptionDrugCardQuote(String key, String age, String state, String fips, String zip, final APICallback<Integer> callback)
    {
        // Same request shape and result extraction as createMedicareAdvantageQuote: age, state,
        // fips and zip go in, and only quote_id comes back with successCode.
        Call call = sharedInterface().createPrescriptionDrugCardQuote(key, age, state, fips, zip);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo.quote_id, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //  Prescription Drug Card Drug Names API Call
    public static void addDrugsToPdpQuote(String key, String quote_id, List<String> add_drugs, List<String> add_drugs_names, final APICallback<List<Integer>> callback)
    {
        // Same as addDrugs2Quote but through the interface's addDrugsToPdpQuote. The result is
        // again the drugs_added field.
        Call call = sharedInterface().addDrugsToPdpQuote(key, quote_id, add_drugs, add_drugs_names);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        ViewInfo viewInfo = gson.fromJson(jsonData.toString(), ViewInfo.class);
                        callback.callback(viewInfo.drugs_added, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Prescription Drug Card Question View API Call
    public static void getPrescriptionDrugCardQuestion(String key, String quote_id, String question_sequence, final APICallback<AdvPlanQueryInfo> callback)
    {
        // Unwraps data.question exactly as getMedicareAdvantagePlanQuestion does, so a reply
        // without question yields successCode with null data.
        Call call = sharedInterface().getPrescriptionDrugCardQuestion(key, quote_id, question_sequence);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();
                        AdvPlanQueryInfo infoData = gson.fromJson(jsonData.toString(), AdvPlanQueryInfo.class);
                        callback.callback(infoData.question, successCode, null);
                    }else{
                        callback.callback(null, callFailure, "No Data");
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //  Prescription Drug Card Send Answer API Call
    public static void sendPrescriptionDrugCardAnswer(String key, String quote_id, String question_sequence, Map<String, String> answer, final APICallback<AdvPlanQueryInfo> callback)
    {
        // As in sendMedicareAdvantagePlanAnswer, data is read without a null check and only its
        // question field is returned.
        Call call = sharedInterface().sendPrescriptionDrugCardAnswer(key, quote_id, question_sequence, answer);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    Gson gson = new Gson();
                    AdvPlanQueryInfo infoData = gson.fromJson(jsonData.toString(), AdvPlanQueryInfo.class);
                    callback.callback(infoData.question, successCode, null);
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Fetch Agent Details with pincode
    public static void getAgent(String pincode, final APICallback<AgentInfo> callback)
    {
        // Only the pincode is sent. Unlike most requests in this class, no API key is passed.
        Call call = sharedInterface().getAgentPinLookup(pincode);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);
                    Gson gson = new Gson();
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // BaseModel is parsed first to read code and message. The agent itself is
                    // parsed afterwards from the nested agent object.
                    BaseModel baseModel = gson.fromJson(jsonData.toString(), BaseModel.class);

                    // A code other than successCode is reported as invalidApiKeyCode with the
                    // server's message, whatever the actual cause of the rejection.
                    if(baseModel.code.equals(successCode) == true)
                    {
                        // A success reply without an agent object makes getJSONObject throw
                        // JSONException, which is reported as parsingError.
                        JSONObject jsonObjectAgent = jsonData.getJSONObject("agent");
                        AgentInfo agentInfo = gson.fromJson(jsonObjectAgent.toString(), AgentInfo.class);
                        // The request's pincode replaces whatever Gson put in this field, so
                        // callers see the value they looked up.
                        agentInfo.pincode = pincode;
                        callback.callback(agentInfo, successCode, null);
                    }
                    else {
                        callback.callback(null, invalidApiKeyCode, baseModel.message);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught in this method. JsonSyntaxException from the
                    // Gson conversions is not listed here.
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //  Medicare Filters API Call
    public static void getMedicareFilters(String key, final APICallback<FilterInfo> callback)
    {
        // The data object must contain six filter groups, each holding an options array.
        Call call = sharedInterface().getMedicareFilters(key);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        // FilterInfo is filled field by field rather than by one fromJson call,
                        // because each group's list sits one level down under options.
                        FilterInfo filterInfo = new FilterInfo();
                        Gson gson = new Gson();

                        // A missing group makes getJSONObject throw. One absent group therefore
                        // fails the whole call with parsingError, and no partial FilterInfo
                        // reaches the caller.
                        JSONObject ageObject = jsonData.getJSONObject("age");
                        if(ageObject != null)
                        {
                            // The age options become a List<FilterItemInfo>. The same conversion
                            // repeats for each group below.
                            filterInfo.age = gson.fromJson(ageObject.getJSONArray("options").toString(), new TypeToken<List<FilterItemInfo>>() {}.getType());
                        }

                        JSONObject genderObject = jsonData.getJSONObject("gender");
                        if(genderObject != null)
                        {
                            filterInfo.gender = gson.fromJson(genderObject.getJSONArray("options").toString(), new TypeToken<List<FilterItemInfo>>() {}.getType());
                        }

                        JSONObject tobaccoObject = jsonData.getJSONObject("medicare_tobacco_usage");
                        if(tobaccoObject != null)
                        {
                            // The JSON key medicare_tobacco_usage fills the tobacco field. Several
                            // groups use different names in JSON and in FilterInfo, so both sides
                            // must change together.
                            filterInfo.tobacco = gson.fromJson(tobaccoObject.getJSONArray("options").toString(), new TypeToken<List<FilterItemInfo>>() {}.getType());
                        }

                        JSONObject partsObject = jsonData.getJSONObject("medicare_parts");
                        if(partsObject != null)
                        {
                            filterInfo.parts = gson.fromJson(partsObject.getJSONArray("options").toString(), new TypeToken<List<FilterItemInfo>>() {}.getType());
                        }

                        JSONObject videos1Object = jsonData.getJSONObject("med_supp_educational_videos");
                        if(videos1Object != null)
                        {
                            // med_supp_educational_videos maps to videos1, and the by-state
                            // variant below maps to videos2.
                            filterInfo.videos1 = gson.fromJson(videos1Object.getJSONArray("options").toString(), new TypeToken<List<FilterItemInfo>>() {}.getType());
                        }

                        JSONObject videos2Object = jsonData.getJSONObject("med_supp_educational_videos_by_state");
                        if(videos2Object != null)
                        {
                            filterInfo.videos2 = gson.fromJson(videos2Object.getJSONArray("options").toString(), new TypeToken<List<FilterItemInfo>>() {}.getType());
                        }

                        // Reached only after all six groups have parsed.
                        callback.callback(filterInfo, successCode, null);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Pricing API with dynamic drug call
    public static void getMedicarePricingWithDynamic(String key, String zipcode, String age, String gender, String tobacco, String part, List<DrugInfo> drugInfos, final APICallback<List<MedicareShopInfo>> callback)
    {
        // The fixed fields and one entry per drug are packed into one map, which the interface
        // receives as a single dynamic field set. The part argument is stored under the key plan.
        Map<String, String> arrNames = new HashMap<>();
        arrNames.put("zipcode", zipcode);
        arrNames.put("age", age);
        arrNames.put("gender", gender);
        arrNames.put("tobacco", tobacco);
        arrNames.put("plan", part);

        // Each drug adds a key of the form drug[NDC] mapped to its name. For example, ReferenceNDC
        // 123 with DrugName A gives drug[123] -> A. Two drugs with the same ReferenceNDC share one
        // key, so the later name wins. An empty list sends only the five fixed fields.
        for(DrugInfo drugInfo:drugInfos) {
            String key_drug = "drug[" + drugInfo.ReferenceNDC + "]";
            arrNames.put(key_drug, drugInfo.DrugName);
        }

        Call call = sharedInterface().getMedicarePricingWithDynamic(key, arrNames);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    // Here data is an array read with getJSONArray. An object or a missing value
                    // throws JSONException and yields parsingError.
                    JSONArray jsonDataArray = jsonObject.getJSONArray("data");

                    if(jsonDataArray != null)
                    {
                        Gson gson = new Gson();

                        // Each array element maps to one MedicareShopInfo, and the list is
                        // delivered as parsed, with no code check.
                        List<MedicareShopInfo> dataSource = gson.fromJson(jsonDataArray.toString(), new TypeToken<List<MedicareShopInfo>>() {}.getType());
                        callback.callback(dataSource, successCode, null);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Pricing API call
    public static void getMedicarePricing(String key, Map<String, String> arrNames, String zipcode, String age, String gender, String tobacco, String part, final APICallback<List<MedicareShopInfo>> callback)
    {
        // The interface receives the named fields first and arrNames last, a different order from
        // this method's parameters. arrNames is forwarded as supplied.
        Call call = sharedInterface().getMedicarePricing(key, zipcode, age, gender, tobacco, part, arrNames);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONArray jsonDataArray = jsonObject.getJSONArray("data");

                    if(jsonDataArray != null)
                    {
                        Gson gson = new Gson();

                        List<MedicareShopInfo> dataSource = gson.fromJson(jsonDataArray.toString(), new TypeToken<List<MedicareShopInfo>>() {}.getType());
                        callback.callback(dataSource, successCode, null);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //  Medicare Shop States API Call
    public static void getStateList(final APICallback<List<StateInfo>> callback)
    {
        // Needs no API key. The state list is the top-level data array itself.
        Call call = sharedInterface().getStateList();

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if(jsonArray != null)
                    {
                        Gson gson = new Gson();

                        // An empty data array yields an empty list with successCode.
                        List<StateInfo> dataSource = gson.fromJson(jsonArray.toString(), new TypeToken<List<StateInfo>>() {}.getType());
                        callback.callback(dataSource, successCode, null);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    // Medicare Shop Get City list by state ID  API call
    public static void getCityList(String state, final APICallback<List<CityInfo>> callback)
    {
        // state is the only argument. The cities come back as the data array itself, not nested
        // under fips as in getCountyFipsByState, though both map to CityInfo.
        Call call = sharedInterface().getCityList(state);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if(jsonArray != null)
                    {
                        Gson gson = new Gson();

                        List<CityInfo> dataSource = gson.fromJson(jsonArray.toString(), new TypeToken<List<CityInfo>>() {}.getType());
                        callback.callback(dataSource, successCode, null);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }

    //  Medicare Shop Get Question API Call
    public static void getMedicareShopQuestion(String key, MedicareShopInfo medicareShopInfo, String plan, String user_id, final APICallback<MedicareShopQuestionInfo> callback)
    {
        // Flattens the chosen MedicareShopInfo into request fields: name, plan, the monthly rate,
        // effective_date, its own key field and drug_group. When rate is null the month is sent as
        // "0". The shop's key field is separate from the API key passed first, and
        // medicareShopInfo must be non-null.
        Call call = sharedInterface().getMedicareShopQuestion(key, user_id, medicareShopInfo.name, plan, medicareShopInfo.rate == null ? "0":medicareShopInfo.rate.month,
                medicareShopInfo.effective_date, medicareShopInfo.key, medicareShopInfo.drug_group);

        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                String strJsonText = new Gson().toJson(response.body());

                try {
                    JSONObject jsonObject = new JSONObject(strJsonText);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if(jsonData != null)
                    {
                        Gson gson = new Gson();

                        // The whole data object becomes one MedicareShopQuestionInfo. No code
                        // field is checked before it is delivered with successCode.
                        MedicareShopQuestionInfo infoData = gson.fromJson(jsonData.toString(), MedicareShopQuestionInfo.class);
                        callback.callback(infoData, successCode, null);
                    }
                } catch (JSONException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (JsonSyntaxException e) {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                } catch (NumberFormatException e)
                {
                    callback.callback(null, parsingError, e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callback.callback(null, callFailure, t.getLocalizedMessage());
            }
        });
    }
}
