/*
 * Gson model of the reply to a submitted answer: a numeric code and message, a question object,
 * updated progress counts and agent details.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class QuestionAnswerInfo {
    @SerializedName("code")
    public Integer code;

    @SerializedName("message")
    public String message;

    /**
     * This is typed as a full QuestionInfo, so the whole object under the directions key is parsed
     * into question fields.
     */
    @SerializedName("directions")
    public QuestionInfo directions;

    @SerializedName("question_count")
    public QuestionCountInfo question_count;

    @SerializedName("agent")
    public AnswerAgentInfo agent;
}
