/*
 * Gson model of a bare code and message pair, with the code kept as a string.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class BaseModel {
    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;
}
