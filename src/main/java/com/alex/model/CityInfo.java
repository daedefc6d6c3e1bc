/*
 * Gson model of one city entry, with its county and that county's FIPS code as a string.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class CityInfo {
    @SerializedName("city")
    public String city;

    @SerializedName("fips")
    public String fips;

    @SerializedName("county")
    public String county;
}
