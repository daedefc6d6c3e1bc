/*
 * Gson model of one audit entry, pairing a question id and status with the list of answers
 * recorded for it.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionAuditInfo {

    @SerializedName("question_id")
    public String question_id;

    @SerializedName("answer")
    public List<AnswerInfo> answer;

    @SerializedName("id")
    public String id;

    @SerializedName("status")
    public String status;
}
