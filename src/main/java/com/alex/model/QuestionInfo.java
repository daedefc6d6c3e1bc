/*
 * Gson model of one question, with its title, ids, a sort value kept as a string, neighbour ids
 * and input variables.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionInfo {
    @SerializedName("title")
    public String title;

    @SerializedName("directions")
    public QuestionDirectionInfo directions;

    @SerializedName("id")
    public String id;

    @SerializedName("sort")
    public String sort;

    @SerializedName("question_variables")
    public List<QuestionVariableInfo> question_variables;

    @SerializedName("question_id")
    public String question_id;

    public QuestionInfo prev_question;
    public QuestionInfo next_question;
}
