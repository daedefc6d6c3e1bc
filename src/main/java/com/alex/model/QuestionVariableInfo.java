/*
 * Gson model of one input within a shop question: its id, title, type, validation string, current
 * value and answer, a pre-fill value, and any choice options.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionVariableInfo {
    @SerializedName("id")
    public String id;

    @SerializedName("options")
    public List<FilterItemInfo> options;

    @SerializedName("default")
    public String def_value;

    @SerializedName("pre_fill")
    public String pre_fill;

    @SerializedName("title")
    public String title;

    @SerializedName("value")
    public String value;

    @SerializedName("type")
    public String type;

    @SerializedName("validation")
    public String validation;

    @SerializedName("answer")
    public String answer;
}
