/*
 * Gson target for a plan-question response, holding the current and earlier question steps, a
 * nested object of the same type, and the quote id.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdvPlanQueryInfo {
    @SerializedName("active")
    public List<AdvPlanQueryStepInfo> active;

    @SerializedName("previous")
    public List<AdvPlanQueryStepInfo> previous;

    /**
     * This field has the enclosing type, so a response can nest one more level of the same shape.
     */
    @SerializedName("question")
    public AdvPlanQueryInfo question;

    @SerializedName("quote")
    public String quote;
}
