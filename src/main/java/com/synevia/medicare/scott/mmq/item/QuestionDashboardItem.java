/*
 * Holds a dashboard question's id, name, sort value and staging and production status strings,
 * with defaults that last only until parseFromJson runs.
 */
package com.synevia.medicare.scott.mmq.item;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDashboardItem {

    String id = "";
    String name = "";
    String sort = "";
    /**
     * The "active" defaults apply only to items built without parsing; parseFromJson replaces a
     * missing staging with "" and a missing production with null.
     */
    String staging = "active";
    String production = "active";

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }

    public void setStaging(String staging) {
        this.staging = staging;
    }

    public String getStaging() {
        return staging;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public String getProduction() {
        return production;
    }

    public void parseFromJson(JSONObject jsonObject){
        try {
            setId(jsonObject.isNull("id")?"":jsonObject.getString("id"));
            setName(jsonObject.isNull("name")?"":jsonObject.getString("name"));
            setSort(jsonObject.isNull("sort")?"":jsonObject.getString("sort"));
            setStaging(jsonObject.isNull("staging")?"":jsonObject.getString("staging"));
            // Unlike the other four keys, a missing or null production becomes null rather than
            // "", so callers comparing it must handle null.
            setProduction(jsonObject.isNull("production")?null:jsonObject.getString("production"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
