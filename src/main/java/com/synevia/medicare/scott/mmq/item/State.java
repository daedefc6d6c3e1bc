/*
 * Pairs a state abbreviation with its full name, each read by parseFromJson from the matching JSON
 * key and set to null when that key is missing or JSON null.
 */
package com.synevia.medicare.scott.mmq.item;

import org.json.JSONException;
import org.json.JSONObject;

public class State {

    String state_abbr;
    String state_name;

    public String getState_abbr() {
        return state_abbr;
    }

    public void setState_abbr(String state_abbr) {
        this.state_abbr = state_abbr;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    /**
     * Exceptions are only printed, so a failed parse leaves the object partly filled.
     */
    public void parseFromJson(JSONObject jsonObject){
        try {

            setState_abbr(jsonObject.isNull("state_abbr") ? null : jsonObject.getString("state_abbr"));
            setState_name(jsonObject.isNull("state_name") ? null : jsonObject.getString("state_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
