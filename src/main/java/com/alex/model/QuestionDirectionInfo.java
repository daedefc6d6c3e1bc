/*
 * Gson model of a question's neighbours, holding the previous and next question ids as strings.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class QuestionDirectionInfo {
    @SerializedName("previous")
    public String previous;

    @SerializedName("next")
    public String next;
}
