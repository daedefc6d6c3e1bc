/*
 * Gson model of one question step: its id, title, type and message, the input options it shows,
 * and any agent details attached to it.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdvPlanQueryStepInfo {
    @SerializedName("agent")
    public AnswerAgentInfo agent;

    @SerializedName("id")
    public String id;

    @SerializedName("message")
    public String message;

    @SerializedName("options")
    public List<AdvPlanQueryVarInfo> options;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;
}
