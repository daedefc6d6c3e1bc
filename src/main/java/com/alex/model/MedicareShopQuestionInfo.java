/*
 * Gson model of a shop-question response. It holds the current question, progress counts, the
 * audit trail of earlier answers, and the user and quote ids to send back with an answer.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedicareShopQuestionInfo {
    public String message;

    @SerializedName("question_count")
    public QuestionCountInfo question_count;

    @SerializedName("quote_question_audit")
    public List<QuestionAuditInfo> quote_question_audit;

    @SerializedName("question")
    public QuestionInfo question;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("quote")
    public String quote;
}
