/*
 * Gson model of one input within a question step. It holds the current value or answer, the
 * display text, a validation string, a default, the type and, for choice inputs, a list of
 * selectable items.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdvPlanQueryVarInfo {
    @SerializedName("id")
    public String id;

    @SerializedName("value")
    public String value;

    @SerializedName("answer")
    public String answer;

    @SerializedName("title")
    public String title;

    @SerializedName("placeholder")
    public String placeholder;

    /**
     * This reuses FilterItemInfo, so each option carries a value, a display text and a video
     * field.
     */
    @SerializedName("options")
    public List<FilterItemInfo> options;

    @SerializedName("validation")
    public String validation;

    @SerializedName("default_value")
    public String default_value;

    @SerializedName("type")
    public String type;
}
