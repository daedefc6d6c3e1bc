package com.synevia.medicare.scott.mmq.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the dashboard's categories. name is the video type sent to the category video
 * list; title is what the category screen shows.
 */
public class QuestionCategoryItem {

    String name = "";
    String title = "";

    public String getName() {
        return name;
    }

    /**
     * Never null: a missing key gives "".
     */
    public String getTitle() {
        return title;
    }

    public void parseFromJson(JSONObject jsonObject){
        try {
            name = jsonObject.isNull("name") ? "" : jsonObject.getString("name");
            title = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
