package com.synevia.medicare.scott.mmq.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the get-cities list; the same keys as com.alex.model.CityInfo. fips is kept as a
 * string so leading zeros survive.
 */
public class City {

    String city = "";
    String fips = "";
    String county = "";

    /**
     * Never null: a missing key gives "".
     */
    public String getCity() {
        return city;
    }

    public void parseFromJson(JSONObject jsonObject){
        try {
            city = jsonObject.isNull("city") ? "" : jsonObject.getString("city");
            fips = jsonObject.isNull("fips") ? "" : jsonObject.getString("fips");
            county = jsonObject.isNull("county") ? "" : jsonObject.getString("county");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
