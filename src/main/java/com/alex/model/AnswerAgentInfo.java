/*
 * Gson model of the agent details a response can carry, all plain strings, including contact
 * fields and an avatar reference.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class AnswerAgentInfo {
    @SerializedName("name")
    public String name;

    @SerializedName("title")
    public String title;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("message")
    public String message;

    @SerializedName("avatar")
    public String avatar;
}
