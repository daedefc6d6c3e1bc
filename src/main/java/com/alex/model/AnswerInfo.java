/*
 * Gson model of one recorded answer inside an audit entry: a name, the answer given and its
 * status.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class AnswerInfo {
    @SerializedName("name")
    public String name;

    @SerializedName("answer")
    public String answer;

    @SerializedName("status")
    public String status;
}
