/*
 * Gson model of question progress. Every count and the last question id arrive as strings, so
 * callers parse them before comparing answered with total_questions.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class QuestionCountInfo {
    @SerializedName("total_questions")
    public String total_questions;

    @SerializedName("ready")
    public String ready;

    @SerializedName("answered")
    public String answered;

    @SerializedName("last_question_id")
    public String last_question_id;
}
