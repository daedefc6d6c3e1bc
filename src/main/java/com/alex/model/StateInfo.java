/*
 * Gson model of a state's abbreviation and name, plus its list of cities.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StateInfo {
    public List<CityInfo> city_list;

    @SerializedName("state_abbr")
    public String state_abbr;

    @SerializedName("state_name")
    public String state_name;
}
