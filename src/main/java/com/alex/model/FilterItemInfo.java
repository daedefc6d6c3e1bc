/*
 * Gson model of one selectable option: the value to send, its display text and a video reference.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class FilterItemInfo {
    @SerializedName("value")
    public String value;

    @SerializedName("video")
    public String video;

    @SerializedName("text")
    public String text;
}
