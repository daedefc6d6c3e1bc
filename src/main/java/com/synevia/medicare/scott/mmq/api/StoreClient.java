/*
 * Wraps the app's REST backend in one class. Each public method joins BASE_URL, an endpoint path,
 * the user token or "0", and URL-encoded query parameters, then runs a blocking OkHttp call and
 * returns the response body as a String. Most calls go through getData(String), then buildURL and
 * getData(Request), which checks connectivity, executes, and on failure logs, notifies the single
 * registered MMQErrorCallback through sendAnError and returns null. The two image uploads post
 * multipart bodies instead and throw IOException to their caller. The token is re-read from
 * LogInFragment's stored preference on each call, so a login or logout takes effect on the next
 * request.
 */
package com.synevia.medicare.scott.mmq.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.applozic.mobicomkit.Applozic;
import com.synevia.medicare.scott.mmq.callback.MMQErrorCallback;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.NetworkUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StoreClient {
    private static final String TAG = "StoreClient";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

    /**
     * Resolved once at class load from the "mmq.base_url" system property, with a fallback
     * default. Every endpoint path is appended to it directly, so the value must end with "/" for
     * the paths to join correctly.
     */
    public static final String BASE_URL = System.getProperty("mmq.base_url", "https://mmq.api.example/mmq/");
    public static final String IMAGE_URL_SUFFIX = "?sr.dw=350";

    private static OkHttpClient okHttpClient;
    private Context mActivity;
    private static StoreClient instance;

    /**
     * Paths that end in "/" are followed by a token (or "0") and "/data". Paths that already
     * contain "0/data" or end with "?", "agent=" or "0/" take their remaining pieces as written by
     * each caller.
     */
    private String login = "login/0/data";
    private String preAvatar = "pre-avatar-upload/0/data";
    private String register_user = "register-user/";
    private String customer_privacy = "mmq-meta-data/0/data?meta_name=Privacy-policy-and-disclaimer";
    private static final String customer_agent = "all-agents-list/";
    public static final String customer_question_videoCategoryAPI = "video-category/";
    private String customer_agentDistanceLocatortAPI = "agent-distance-locator/0/data?";
    private static final String customer_dashboard = "dashboard/";
    /**
     * Reuses the same path string as customer_dashboard, so the dashboard request and that
     * constant always point at the same endpoint.
     */
    private String customer_question_dashboardAPI = customer_dashboard;
    private String customer_video_favorite_API = "video-favorites/";
    private String customer_get_favorite_API = "get-favorites/";
    private String customer_agent_favorite_API = "agent-favorites/";
    private String customer_get_agent_favorite_API = "get-agent-favorites/";
    private String customer_update_user_video_rating = "update-user-video-rating/";
    private String customer_update_user_information = "update-user-information/";
    private String customer_video_search = "video-search/";
    private String customer_agent_search = "agent-search/";
    private String customer_agent_search_revised = "agent-search-revised/";
    private String customer_push_key = "push-key/";
    private String customer_avatar_upload = "avatar-upload/";
    private String customer_notifications_status = "notification-status/";
    private String customer_get_user_information = "get-user-information/";
    private String customer_notification_search = "notification-search/";
    private String customer_reset_password = "reset-password/";
    private String customer_validate_reset_password_token = "validate-reset-password-token/";
    private String customer_update_password_with_token = "update-password-with-token/";
    private String customer_call_agent_detail = "incriment-agent-page-view/0/data?agent=";
    private String customer_get_agent_chat_status = "get-agent-chat-status/0/";
    private String get_state_list = "get-state-list/0/data";
    private String get_cities = "get-cities/";
    public static final String customer_get_notifications = "get-notifications/";
    private String non_logged_in_push_notification_token = "non-logged-in-push-notification-token/0/";

    private String apply_screen_title = "mmq-meta-data/0/data?meta_name=app-connect-form-header";
    private String apply_screen_API = "app-connect-form-header/0/data";

    private String share_friend_API = "invite-a-friend/";


    /**
     * Both values are milliseconds: 50000 gives a 50 second limit for connecting and a 50 second
     * limit for each read.
     */
    private static final long CONNECT_TIMEOUT = 50000;
    private static final long READ_TIMEOUT = 50000;

    /**
     * Holds a single slot, so only the most recently added callback receives errors.
     */
    private MMQErrorCallback mErrorCallback;

    /**
     * StrictMode thread policy is per thread. permitAll is applied only to the thread that
     * constructs the client, which lets the blocking calls below run there without
     * NetworkOnMainThreadException.
     */
    public StoreClient(Context mActivity){
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        this.mActivity = mActivity;
    }

    /**
     * Lazy singleton without synchronization. The Context from the first call is kept, and the
     * argument of every later call is ignored.
     */
    public static StoreClient getInstance(Context activity){
        if(instance==null) {
            instance = new StoreClient(activity);
        }
        return instance;
    }

    public void addErrorCallback(MMQErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
    }

    /**
     * Clears the slot only when the same instance is still registered, so a stale listener
     * removing itself cannot unregister a newer one.
     */
    public void removeErrorCallback(MMQErrorCallback errorCallback) {
        if (mErrorCallback == errorCallback) {
            mErrorCallback = null;
        }
    }
    
    /**
     * Returns okHttpClient when it is non-null. Otherwise it builds and returns a new client with
     * the timeouts above and a header interceptor.
     */
    private OkHttpClient buildClient(){
        if(okHttpClient != null) {
            return okHttpClient;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Every request gets an "Accept: application/json" header before it is sent.
                Request request = chain.request().newBuilder()
                        .addHeader("Accept","application/json")
                        .build();
                // Only timeouts and unknown hosts are reported here. They are wrapped in a new
                // IOException and rethrown, so in getData the catch below also sees them and calls
                // sendAnError a second time; in the uploads they propagate to the caller.
                try {
                    Response response = chain.proceed(request);
                    response.body();
                    return response;
                } catch (SocketTimeoutException | UnknownHostException e) {
                    Log.e(TAG, "printStackTrace: " + e);
                    sendAnError(e);
                    throw new IOException(e);
                }
            }
        });

        return builder.build();
    }
    
    /**
     * Notifies the callback when one is set. The log line with the caller from Utils.calledFrom is
     * written whether or not a callback exists.
     */
    private void sendAnError(IOException e) {
        if(mErrorCallback != null) {
            mErrorCallback.handleError(e);
        }

        Log.d(TAG, "sendAnError be called: " + Utils.calledFrom() );
    }

    // For any usual get request
    private Request.Builder buildRequest(URL url){
        return new Request.Builder().url(url);
    }

    /**
     * Returns null both for a null Uri and for a string that java.net.URL rejects. Only the
     * malformed case is reported to the callback.
     */
    private URL buildURL(Uri urlUriAndParams) {
        if (urlUriAndParams == null) {
            return null;
        }

        try {
            String urlAndParams = urlUriAndParams.toString();
            return new URL(urlAndParams);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException = " + e);
            sendAnError(e);
            return null;
        }
    }

    /**
     * The connectivity check runs first: when offline, a bare IOException is reported and null is
     * returned without any network attempt. Otherwise the call blocks, and the whole body is read
     * as a string whatever the HTTP status, so an error page comes back like a normal result.
     */
    private String getData(Request request){
        if(!NetworkUtils.isConnected(mActivity)){
            sendAnError(new IOException());
            return null;
        }

        OkHttpClient client = buildClient();

        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            Log.e(TAG, "IOException = " + e);
            sendAnError(e);
            return null;
        }
    }

    /* Upload a new user photo */
    public String uploadImage(File imageFile, String fileName, String imageType) throws IOException {
        // The path becomes "avatar-upload/<token>/data", with "0" in the token slot when no token
        // is stored. The file part's type is built from imageType, so "png" gives "image/png". The
        // form also carries type=users.
        String apiCall = BASE_URL + customer_avatar_upload + getToken() + "/data";
        OkHttpClient client = buildClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MediaType.parse("image/" + imageType), imageFile))
                // if we need more params can use add here the key values
                .addFormDataPart("type", "users")
                .build();

        Request request = new Request.Builder().header("Authorization", "auth_token")
                .url(apiCall)
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        // Unlike getData there is no connectivity check and no null return: any status outside 2xx
        // closes the response, releasing the connection, then throws with the response's
        // description.
        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
        return response.body().string();
    }

    /* Upload a photo without a user token (pre-avatar) */
    public String uploadPreAvatarImage(File imageFile, String fileName, String imageType) throws IOException {
        // Sends the same multipart body and header as uploadImage. Only the URL differs: a fixed
        // path with no token segment.
        String apiCall = BASE_URL + preAvatar;
        OkHttpClient client = buildClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MediaType.parse("image/" + imageType), imageFile))
                // if we need more params can use add here the key values
                .addFormDataPart("type", "users")
                .build();

        Request request = new Request.Builder().header("Authorization", "auth_token")
                .url(apiCall)
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
        return response.body().string();
    }

    /*
    * Gets a list of all search , favorite videos by search term
    * this function string tobe build like this:
    * BASE_URL + SEARCH_TYPE + AUTH_TOKEN + /data?term=TERM
    * */
    public String search(String queryTag, int type, boolean isFavorite){
        String apiCall;
        String token;
        String status;

        // Types 0 and 1 always use "0" in the token slot, while 2 and 3 use the stored token. For
        // type 3, isFavorite chooses video search over agent search. Any other type leaves the
        // path empty, giving BASE_URL + "0/data?term=...".
        switch(type) {
            case 0: apiCall = customer_video_search;
                    token = "0";
                    status = "";
                break;

            case 1: apiCall = customer_agent_search_revised;
                    token = "0";
                    status = "";
                break;

            case 2: apiCall = customer_notification_search;
                    token = getToken();
                    status = "&type=user";
                break;

            case 3: apiCall = isFavorite ? customer_video_search : customer_agent_search;
                    token = getToken();
                    status = "&favorite=1";
                break;

            default:apiCall = "";
                    token = "0";
                    status = "";
                break;
        }

        // Worked example: type 2, queryTag "flu shot", token "abc" gives BASE_URL +
        // "notification-search/abc/data?term=flu%20shot&type=user", since Uri.encode turns the
        // space into %20.
        String urlAndParams = BASE_URL + apiCall + token + "/data?term=" + Uri.encode(queryTag) + status;
        // The string goes through Uri.parse and buildUpon before java.net.URL, which is the same
        // path getData(String) takes for the other endpoints.
        URL url = buildURL(Uri.parse(urlAndParams).buildUpon().build());
        Request.Builder builder = buildRequest(url);
        return getData(builder.build());
    }

    /* Gets a user information */
    public String getUserInfo(){
        // When the user is not logged in, the token segment is "0".
        String url = BASE_URL + customer_get_user_information + getToken() + "/data";
        Log.d(TAG, "built search query: " + url);
        return getData(url);
    }

    /**
     * Chains Uri parsing, URL conversion, request building and execution. It inherits every
     * null-on-failure outcome of buildURL and getData(Request).
     */
    private String getData(String url){
        return getData(buildRequest(buildURL(Uri.parse(url).buildUpon().build())).build());
    }

    /* Updates a user info */
    public String updateUserInfo(String name, String lastName, String email, String hashPass, String phone, String zip, boolean isPush){

        // The push flag is sent as "yes" or "no". The password value goes out in the query exactly
        // as the caller passes it, only URL-encoded.
        String push = isPush ? "yes" : "no";
        return getData(BASE_URL + customer_update_user_information + getToken() + "/data?firstName=" + Uri.encode(name)
                + "&lastName=" + Uri.encode(lastName)
                + "&email=" + Uri.encode(email)
                + "&phone=" + Uri.encode(phone)
                + "&zip=" + Uri.encode(zip)
                + "&password=" + Uri.encode(hashPass)
                + "&pushEnabled=" + push);
    }

    /* Created method to register and create a client */
    public String register(String name, String lastName, String email, String hashPass, String zip){

        // Registration has no token, so the path uses the literal "0/data" segment.
        String url = BASE_URL
                + register_user
                + "0/data"
                + "?email=" + Uri.encode(email)
                + "&zip=" + Uri.encode(zip)
                + "&password=" + Uri.encode(hashPass)
                + "&first_name=" + Uri.encode(name)
                + "&last_name=" + Uri.encode(lastName);

        return getData(url);
    }

    /* Created method to register and create a client */
    public String register(String name, String lastName, String email, String hashPass, String zip, String photoUrl, String isPush, String agentId){

        // This form also sends pushEnabled as the caller's string unchanged. agent_id is added
        // only when agentId is non-null.
        String url = BASE_URL
                + register_user
                + "0/data"
                + "?email=" + Uri.encode(email)
                + "&zip=" + Uri.encode(zip)
                + "&password=" + Uri.encode(hashPass)
                + "&first_name=" + Uri.encode(name)
                + "&last_name=" + Uri.encode(lastName)
                + "&pushEnabled=" + Uri.encode(isPush)
                + ( agentId != null ? "&agent_id=" + Uri.encode(agentId) : "");

        // TextUtils.isEmpty is true for null and for "", so in both cases the image parameter is
        // left out entirely.
        if(!TextUtils.isEmpty(photoUrl))
            url += "&image=" + Uri.encode(photoUrl);

        return getData(url);
    }

    /* Created method to login the user */
    public String login(String email, String hashPass){

        String url = BASE_URL + login + "?username=" + Uri.encode(email) + "&password=" + Uri.encode(hashPass) + "&type=user";
        // The chat library's device registration id is read on every login call.
        String devideId = Applozic.getInstance(mActivity).getDeviceRegistrationId();

        // Set param for Chat service "applozic"
        url += TextUtils.isEmpty(devideId) ? "" : "&token=" + Uri.encode(devideId);

        return getData(url);
    }

    /* Created method to reset Password */
    public String resetPass(String email){

        // Uses the "0/data" segment because no token exists yet, and sends type=users.
        return getData(BASE_URL + customer_reset_password +
                "0/data" +
                "?email=" + Uri.encode(email) +
                "&type=users");
    }

    /* Gets a list of all Notifications */
    public String getDataNotification(){

        return getData(BASE_URL + customer_get_notifications +
                getToken() +
                "/data" +
                "?type=user");
    }

    /* Send a new notification status */
    public String updateDataNotification(String notifcationId, boolean isRead, boolean isActive){

        // isRead maps to yes/no. isActive false sends status=delete, so one method both updates
        // and removes a notification.
        return getData(BASE_URL + customer_notifications_status + getToken()
                + "/data?notification=" + Uri.encode(notifcationId)
                + "&isRead=" + (isRead ? "yes" : "no")
                + "&status=" + (isActive ? "active" : "delete"));
    }

    /* Gets all question categories video Dashboard */
    public String getDataQuestion() {

        return getData(BASE_URL + customer_question_dashboardAPI + getToken() + "/data");
    }

    /* Gets a list of all Agents by state and city*/
    public String getDataAgent(String state, String city){

        // Both state and city are encoded, so a city name with spaces or commas arrives as a
        // single parameter value.
        return getData(BASE_URL + customer_agent + getToken() + "/data"
                                            + "?state=" + Uri.encode(state)
                                            + "&city=" + Uri.encode(city));
    }

    /* Gets a list of favorite by user*/
    public String getFavoriteAgent(){
        return getData(BASE_URL + customer_get_agent_favorite_API
                + getToken()
                + "/data");
    }

    public String searchAgentWithLocation(String address, String city, String state, String zip){

        // The path already ends with "?", so "address=" follows it with no separator. No token is
        // sent for this lookup.
        return getData( BASE_URL + customer_agentDistanceLocatortAPI + "address=" + Uri.encode(address) + "&city=" + Uri.encode(city)
                + "&state=" + Uri.encode(state) + "&zip=" + Uri.encode(zip));
    }

    /* Gets a list of all favorite videos */
    public String getFavoriteVideo(){
        return getData(BASE_URL + customer_get_favorite_API
                + getToken()
                + "/data");
    }

    /* Gets a list of all videos */
    public String getDataCategoryVideo(String queryGet){

        return getData(BASE_URL + customer_question_videoCategoryAPI + getToken() + "/data"
                            + "?videoType="+ Uri.encode(queryGet));
    }

    /* Rating a new video*/
    public String ratingVideo(String vimeoId, String rating){

        return getData(BASE_URL + customer_update_user_video_rating + getToken() + "/data?vimeoid=" + Uri.encode(vimeoId) + "&rating=" + Uri.encode(rating));
    }

    /* Set a new video favorite*/
    public String setFavoriteVideo(String vimeoId){

        return getData(BASE_URL + customer_video_favorite_API + getToken() + "/data?vimeoId=" + Uri.encode(vimeoId));
    }

    /* Set a new agent favorite*/
    public String setFavoriteAgent(String agentId){
        return getData(BASE_URL + customer_agent_favorite_API + getToken() + "/data?agentId=" + Uri.encode(agentId));
    }

    /* Increments the page view count of an agent */
    public String syncDetailAgent(String agentId){
        // The path ends in "agent=", so the encoded id becomes that parameter's value, with no
        // token segment.
        return getData(BASE_URL + customer_call_agent_detail + Uri.encode(agentId));
    }

    /* Add a new push token key*/
    public String addPushNotificationId(String key){
        return getData(BASE_URL + customer_push_key + getToken() + "/data?key=" + Uri.encode(key));
    }

    /* Gets the privacy policy and disclaimer */
    public String syncPolicy(){
        return getData(BASE_URL + customer_privacy);
    }

    /* reset password sync token */
    public String resetPassToken(String token){

        String url = BASE_URL + customer_validate_reset_password_token
                + "0/data" + "?token=" + Uri.encode(token) + "&type=user";
        return getData(url);
    }

    /* send a new pass*/
    public String resetNewPass(String token, String pass){
        String url = BASE_URL + customer_update_password_with_token
                + "0/data"
                + "?token=" + Uri.encode(token)
                + "&type=user"
                + "&password=" + Uri.encode(pass);
        return getData(url);
    }

    public String getAgentChatStatus(String agent) {
        // The path already ends in "0/", so only "data?agent=" is added. No user token is sent.
        return getData(BASE_URL + customer_get_agent_chat_status + "data?agent=" + Uri.encode(agent));
    }

    /* Gets a list of all state */
    public String getStateList() {
        return getData(BASE_URL + get_state_list);
    }

    /* Gets a list of all cities by state */
    public String getCities(String state) {
        return getData(BASE_URL + get_cities + "0/data?state=" + Uri.encode(state));
    }

    /* Get the title for the apply screen */
    public String applyScreenGetAdditionalInformation(){
        return getData(BASE_URL + apply_screen_title);
    }

    /* Send the connect request to the Agent */
    public String applyConnectToAgent(String firstName, String lastName, String dateOfBirth, String email, String phone, String agent, String zip){
        // Here the token travels as the apiKey query parameter rather than as a path segment, and
        // is "0" when logged out.
        return getData(BASE_URL + apply_screen_API +
                "?first_name=" + Uri.encode(firstName) +
                "&last_name=" + Uri.encode(lastName) +
                "&date_of_birth=" + Uri.encode(dateOfBirth) +
                "&email=" + Uri.encode(email) +
                "&agent=" + Uri.encode(agent) +
                "&apiKey=" + Uri.encode(getToken()) +
                "&phone=" + Uri.encode(phone) +
                "&zip=" + Uri.encode(zip));
    }

    /* Invite a friend by email */
    public String shareWithFriend(String email){

        String reqStr = BASE_URL + share_friend_API + getToken() + "/data?email=" + Uri.encode(email);
        // Logs the full request URL, token included, under the tag "apicall".
        Log.d("apicall", reqStr);
        return getData(reqStr);
    }

    /* push a token for notifications when user not logged in */
    public String nonLoggedInPushNotificationToken(String deviceId){

        // The path carries a fixed "0/" segment, and the device id travels as the token query
        // parameter.
        return getData(BASE_URL + non_logged_in_push_notification_token + "data?type=user&token="+ Uri.encode(deviceId));
    }


    /**
     * Re-read on every call, so no token is cached in this class. Null or empty gives "0", the
     * same literal the unauthenticated endpoints place in that path position.
     */
    private String getToken(){
        String result = LogInFragment.getTokenPref(mActivity);
        if(TextUtils.isEmpty(result)){
            result =  "0";
        }
        return result;
    }
}
