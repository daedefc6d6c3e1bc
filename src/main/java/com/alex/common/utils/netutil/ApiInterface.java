/*
 * Declares the Retrofit endpoints of a remote quoting service. Each method maps to one HTTP GET
 * under the base URL and returns an untyped Call<Object>, so how the body is read depends on which
 * RetrofitClient instance builds the proxy. Most paths carry a {key} segment filled from the first
 * argument, while the state, city and agent-pin lookups put a fixed 0 there. Quote flows start
 * with a create call and then pass the quote id back as quote_id to the question, answer, drug,
 * physician and plan calls.
 */
package com.alex.common.utils.netutil;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation at run time through create on a Retrofit instance, and the
 * interface holds no state of its own.
 */
public interface ApiInterface {
    @GET("get-state-list/0/data")
    Call<Object> getStateList();

    @GET("get-cities/0/data?")
    Call<Object> getCityList(@Query("state") String state_abbr);

    @GET("agent-pin-look-up/0/data?")
    Call<Object> getAgentPinLookup(@Query("pin") String pin);

    @GET("get-medicare-advantage-welcome/{key}/data?")
    Call<Object> getMedicareAdvantageWelcome(@Path("key") String key);

    @GET("create-medicare-advatage-quote/{key}/data?")
    Call<Object> createMedicareAdvantageQuote(@Path("key") String key, @Query("age") String age, @Query("state") String state,
                                              @Query("fips") String fips, @Query("zip") String zip);

    @GET("get-medicare-advantage-plan-question/{key}/data?")
    Call<Object> getMedicareAdvantagePlanQuestion(@Path("key") String key, @Query("quote_id") String quote,
                                                  @Query("question_id") String question);

    /**
     * With encoded = true the map keys and values go out as given, so the caller must
     * percent-encode reserved characters itself. Retrofit throws if the map holds a null key or
     * value.
     */
    @GET("send-medicare-advantage-plan-answer/{key}/data?")
    Call<Object> sendMedicareAdvantagePlanAnswer(@Path("key") String key, @Query("quote_id") String quote,
                                                 @Query("question_id") String question, @QueryMap(encoded = true) Map<String, String> params);

    @GET("medicare-advantage-get-plans/{key}/data?")
    Call<Object> getMedicareAdvantagePlans(@Path("key") String key, @Query("quote_id") String quote,
                                           @Query("fips") String fips, @Query("zip") String zip);

    @GET("get-medicare-advantage-user-profile-details/{key}/data?")
    Call<Object> getMedicareAdvantageUserProfileDetails(@Path("key") String key);

    @GET("select-plan-add-to-quote/{key}/data?")
    Call<Object> addPlan2Quote(@Path("key") String key, @Query("quote_id") String quote, @Query("ID") String plan_id);

    @GET("get-medicare-filters/{key}/data?")
    Call<Object> getMedicareFilters(@Path("key") String key);

    /**
     * The fixed profile fields go out as named parameters, and any extra filters in params are
     * appended after them.
     */
    @GET("get-medicare-pricing/{key}/data?")
    Call<Object> getMedicarePricing(@Path("key") String key, @Query("zipcode") String zipcode, @Query("age") String age,
                                    @Query("gender") String gender, @Query("tobacco") String tobacco, @Query("plan") String plan,
                                    @QueryMap(encoded = true) Map<String, String> params);

    /**
     * This uses the same path as getMedicarePricing, but every parameter comes from the map.
     * Because encoded is left false, Retrofit encodes the map entries itself.
     */
    @GET("get-medicare-pricing/{key}/data?")
    Call<Object> getMedicarePricingWithDynamic(@Path("key") String key, @QueryMap Map<String, String> params);

    @GET("medicare-advatage-drug-search/{key}/data?")
    Call<Object> searchAdvantageDrug(@Path("key") String key, @Query("search") String search);

    /**
     * Each List argument expands to one repeated name[]=value pair per element, in list order. An
     * empty list adds nothing, and a null list is left out.
     */
    @GET("add-physicians-to-quote/{key}/data?")
    Call<Object> addPhysicians2Quote(@Path("key") String key, @Query("quote_id") String quote,
                                     @Query("physican[]") List<String> physicians, @Query("city[]") List<String> cities,
                                     @Query("state[]") List<String> states, @Query("specialty[]") List<String> specialties);

    @GET("create-prescription-drug-card-quote/{key}/data?")
    Call<Object> createPrescriptionDrugCardQuote(@Path("key") String key, @Query("age") String age, @Query("state") String state,
                                                 @Query("fips") String fips, @Query("zip") String zip);

    @GET("get-prescription-drug-card-user-profile-details/{key}/data?")
    Call<Object> getPresscriptionDrugCardUserProfileDetails(@Path("key") String key);

    @GET("get-prescription-drug-card-welcome/{key}/data?")
    Call<Object> getPrescriptionDrugCardWelcome(@Path("key") String key);

    @GET("get-prescription-drug-card-question/{key}/data?")
    Call<Object> getPrescriptionDrugCardQuestion(@Path("key") String key, @Query("quote_id") String quote_id,
                                                 @Query("question_id") String q_id);

    /**
     * drug_id[] and drugs[] expand the same way, one pair per list element in order.
     */
    @GET("add-the-drugs-to-the-quote/{key}/data?")
    Call<Object> addDrugs2Quote(@Path("key") String key, @Query("quote_id") String quote_id,
                                @Query("drug_id[]") List<String> drug_id, @Query("drugs[]") List<String> drugs);

    /**
     * The parameters have the same shape as addDrugs2Quote, but the call goes to a separate
     * endpoint.
     */
    @GET("add-the-drugs-to-the-pdp-quote/{key}/data?")
    Call<Object> addDrugsToPdpQuote(@Path("key") String key, @Query("quote_id") String quote_id,
                                @Query("drug_id[]") List<String> drug_id, @Query("drugs[]") List<String> drugs);

    @GET("send-prescription-drug-card-answer/{key}/data?")
    Call<Object> sendPrescriptionDrugCardAnswer(@Path("key") String key, @Query("quote_id") String quote_id,
                                                @Query("question_id") String question_id, @QueryMap(encoded = true) Map<String, String> params);

    @GET("get-county-fips-by-state/{key}/data?")
    Call<Object> getCountyFipsByState(@Path("key") String key, @Query("state") String stateAbbr);

    @GET("submit-medicare-shop-request/{key}/data?")
    Call<Object> submitMedicareShopRequest(@Path("key") String key, @Query("user_id") String user_id, @QueryMap(encoded = true) Map<String, String> params);

    /**
     * quote_key is sent under the query name key, which is separate from the {key} path segment
     * filled by the first argument.
     */
    @GET("get-medicare-shop-question/{key}/data?")
    Call<Object> getMedicareShopQuestion(@Path("key") String key, @Query("user_id") String user_id, @Query("company_name") String company_name,
                                         @Query("plan") String plan, @Query("cost") String cost, @Query("effective_date") String effective_date,
                                         @Query("key") String quote_key, @Query("drug_group") String drug_group);

    /**
     * Only user_id and quote are named here; the answer fields themselves travel in the
     * already-encoded params map.
     */
    @GET("send-medicare-shop-answer/{key}/data?")
    Call<Object> answerQuoteQuestion(@Path("key") String key, @Query("user_id") String user_id, @Query("quote") String quote, @QueryMap(encoded = true) Map<String, String> params);

}
