/*
 * Gson model of a screen description: title, message, button text, the questions to show, an
 * Integer quote id, and the ids of drugs and physicians already added.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewInfo {

    @SerializedName("questions")
    public List<ViewQuestionInfo> questions;

    @SerializedName("quote_id")
    public Integer quote_id;

    @SerializedName("button_text")
    public String button_text;

    @SerializedName("drugs_added")
    public List<Integer> drugs_added;

    @SerializedName("physicians_added")
    public List<Integer> physicians_added;

    @SerializedName("message")
    public String message;

    @SerializedName("title")
    public String title;
}
