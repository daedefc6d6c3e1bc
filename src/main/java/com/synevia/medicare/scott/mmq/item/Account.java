/*
 * Holds a user account as text fields filled from a server JSON object, plus a nested
 * CenterOfInfluence. parseFromJson reads each key with org.json, and a missing or JSON-null key
 * gives a null field. The nested center_of_influence object is handed to Gson. The getters and
 * setters only copy references, so callers can also build or change an account by hand. isPush
 * turns the textual push flag into a boolean.
 */
package com.synevia.medicare.scott.mmq.item;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    String id;
    String applozicId;
    String firstName;
    String lastName;
    String name;
    String email;
    String password;
    String phone;
    String address;
    String city;
    String state;
    String zip;
    String privacyPolicyConfirmed;
    String avatar;
    /**
     * Capitalized unlike the other fields; its setter and the JSON key read in parseFromJson use
     * the same capital P, so renaming it means changing both.
     */
    String PrivacyPolicyConfirmedDate;
    String pushEnabled;
    String timezone;
    String dateUpdated;
    String dateAdded;
    String status;
    String apiToken;
    /**
     * The only non-string field; parseFromJson builds it with Gson rather than key by key, and
     * only sets it when the JSON carries an object under center_of_influence.
     */
    CenterOfInfluence center_of_influence;

    public void setId(String id) {
        this.id = id;
    }

    public void setApplozicId(String applozicId) {
        this.applozicId = applozicId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPrivacyPolicyConfirmed(String privacyPolicyConfirmed) {
        this.privacyPolicyConfirmed = privacyPolicyConfirmed;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPrivacyPolicyConfirmedDate(String privacyPolicyConfirmedDate) {
        PrivacyPolicyConfirmedDate = privacyPolicyConfirmedDate;
    }

    public void setPushEnabled(String pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getId() {
        return id;
    }

    public String getApplozicId() {
        return applozicId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPrivacyPolicyConfirmed() {
        return privacyPolicyConfirmed;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPrivacyPolicyConfirmedDate() {
        return PrivacyPolicyConfirmedDate;
    }

    public String getPushEnabled() {
        return pushEnabled;
    }

    /**
     * True only for the exact lowercase string "yes": null and "" fail the isEmpty check first,
     * which also keeps equals from running on null, and "Yes" or "true" give false.
     */
    public boolean isPush() {
        return !TextUtils.isEmpty(getPushEnabled()) && getPushEnabled().equals("yes");
    }

    public String getTimezone() {
        return timezone;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getStatus() {
        return status;
    }

    public String getApiToken() {
        return apiToken;
    }

    public CenterOfInfluence getCenter_of_influence() {
        return center_of_influence;
    }

    public void setCenter_of_influence(CenterOfInfluence center_of_influence) {
        this.center_of_influence = center_of_influence;
    }

    /**
     * Overwrites every string field, so a field whose key is missing or null in the JSON becomes
     * null even if it was set before. getString turns non-string JSON values into their text, so
     * an id sent as the number 42 is stored as "42". A JSONException is only printed: fields
     * assigned before the failing key keep their new values and the rest keep their old ones.
     */
    public void parseFromJson(JSONObject jsonObject){
        try {
            setId(jsonObject.isNull("id")?null:jsonObject.getString("id"));
            setApplozicId(jsonObject.isNull("applozicId")?null:jsonObject.getString("applozicId"));
            setFirstName(jsonObject.isNull("firstName")?null:jsonObject.getString("firstName"));
            setLastName(jsonObject.isNull("lastName")?null:jsonObject.getString("lastName"));
            setName(jsonObject.isNull("name")?null:jsonObject.getString("name"));
            setEmail(jsonObject.isNull("email")?null:jsonObject.getString("email"));
            setPassword(jsonObject.isNull("password")?null:jsonObject.getString("password"));
            setPhone(jsonObject.isNull("phone")?null:jsonObject.getString("phone"));
            setAddress(jsonObject.isNull("address")?null:jsonObject.getString("address"));
            setCity(jsonObject.isNull("city")?null:jsonObject.getString("city"));
            setState(jsonObject.isNull("state")?null:jsonObject.getString("state"));
            setZip(jsonObject.isNull("zip")?null:jsonObject.getString("zip"));
            setPrivacyPolicyConfirmed(jsonObject.isNull("privacyPolicyConfirmed")?null:jsonObject.getString("privacyPolicyConfirmed"));
            setAvatar(jsonObject.isNull("avatar")?null:jsonObject.getString("avatar"));
            setPrivacyPolicyConfirmedDate(jsonObject.isNull("PrivacyPolicyConfirmedDate")?null:jsonObject.getString("PrivacyPolicyConfirmedDate"));
            setPushEnabled(jsonObject.isNull("pushEnabled")?null:jsonObject.getString("pushEnabled"));
            setTimezone(jsonObject.isNull("timezone")?null:jsonObject.getString("timezone"));
            setDateUpdated(jsonObject.isNull("dateUpdated")?null:jsonObject.getString("dateUpdated"));
            setDateAdded(jsonObject.isNull("dateAdded")?null:jsonObject.getString("dateAdded"));
            setStatus(jsonObject.isNull("status")?null:jsonObject.getString("status"));
            setApiToken(jsonObject.isNull("apiToken")?null:jsonObject.getString("apiToken"));

            // Unlike the string fields, center_of_influence is left untouched when the key is
            // missing or null, so a reused Account keeps its previous value; getJSONObject throws
            // JSONException if the key holds something other than an object, which the catch below
            // absorbs.
            JSONObject jsonObjectCenterOfInfluence = jsonObject.isNull("center_of_influence")? null:jsonObject.getJSONObject("center_of_influence");
            if (jsonObjectCenterOfInfluence != null){
                // Gson re-parses the nested object's JSON text and maps its keys onto
                // CenterOfInfluence's fields by name.
                center_of_influence = new Gson().fromJson(jsonObjectCenterOfInfluence.toString(),CenterOfInfluence.class);
            }
        } catch (JSONException e) {
            // Parsing errors are swallowed here; callers get no signal and must check fields for
            // null themselves.
            e.printStackTrace();
        }
    }

}
