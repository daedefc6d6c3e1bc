package com.alex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The agent object of the pin look-up. pincode is not sent by the server: ApiService.getAgent
 * fills it with the pin that was looked up.
 */
public class AgentInfo {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("agency")
    public String agency;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("pincode")
    public String pincode;
}
