/*
 * Holds one video entry and fills itself from a JSON object: parseFromJson reads each key through
 * the setters and builds a list of inner Picture objects, each of which parses its own element of
 * the image array. Getters expose the parsed values afterwards. Because Picture is an inner class,
 * each picture belongs to the VideoItem that created it. A JSONException stops parsing at the
 * failing key and is printed, and every field set before that key stays in place.
 */
package com.synevia.medicare.scott.mmq.item;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem {
    String id;
    String videoId;
    boolean isFavorite;
    String uri;
    String name;
    int sort;
    String description;
    String duration;
    String iframe;
    String helpful_color;
    int helpful;
    /**
     * Stays 0.0 until a non-empty rating string is parsed; getStarsrating unboxes it to a
     * primitive float.
     */
    Float starsrating = 0.0f;
    List<Picture> pictureList;

    public String getVideoId() {
        return videoId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getUri() {
        return uri;
    }

    public int getSort() {
        return sort;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getIframe() {
        return iframe;
    }

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public String getHelpful_color() {
        return helpful_color;
    }

    public int getHelpful() {
        return helpful;
    }

    public float getStarsrating() {
        return starsrating;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHelpful_color(String helpful_color) {
        this.helpful_color = helpful_color;
    }

    public void setHelpful(int helpful) {
        this.helpful = helpful;
    }

    /**
     * Parses the rating text, so "4.5" becomes 4.5f; a null or empty string keeps the previous
     * value, which is 0.0 on a fresh item.
     */
    public void setStarsrating(String starsrating) {
        if(!TextUtils.isEmpty(starsrating)) {
            this.starsrating = Float.valueOf(starsrating);
        }
    }

    public void setPictureList(List<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    public class Picture{
        int width;
        int height;
        String link;
        String link_with_play_button;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getLink() {
            return link;
        }

        public String getLink_with_play_button() {
            return link_with_play_button;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setLink_with_play_button(String link_with_play_button) {
            this.link_with_play_button = link_with_play_button;
        }

        /**
         * A missing or JSON-null width or height becomes 0 and a missing link becomes null, so a
         * partial picture entry still yields an object.
         */
        public void parseFromJson(JSONObject jsonObject) {
            try {
                setWidth(jsonObject.isNull("width") ? 0 : jsonObject.getInt("width"));
                setHeight(jsonObject.isNull("height") ? 0 :  jsonObject.getInt("height"));

                setLink( jsonObject.isNull("link") ? null : jsonObject.getString("link"));

                setLink_with_play_button(jsonObject.isNull("link_with_play_button") ? null : jsonObject.getString("link_with_play_button"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the same list as getPictureList, which stays null until parseFromJson finds a
     * picture array.
     */
    public List<Picture> getPicturesList () {
        return pictureList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public class Star{
        String icon;
        String color;
        int sort;
    }

    public void parseFromJson(JSONObject jsonObject, boolean isOnlyOneLargeIcon) {
        try {
            // Keys read this way are reset to null when missing or null, while the keys guarded by
            // an if below (isFavorite, sort, duration, helpful_color, helpful, starsrating) keep
            // their earlier value when absent, which matters when one item is parsed twice.
            setId(jsonObject.isNull("id") ? null : jsonObject.getString("id"));

            setVideoId(jsonObject.isNull("videoId") ? null : jsonObject.getString("videoId"));

            if (!jsonObject.isNull("isFavorite")) {
                setFavorite(jsonObject.getBoolean("isFavorite"));
            }

            setUri(jsonObject.isNull("uri") ? null : jsonObject.getString("uri"));

            setName(jsonObject.isNull("name") ? null : jsonObject.getString("name"));

            if (!jsonObject.isNull("sort")) {
                setSort(jsonObject.getInt("sort"));
            }

            setDescription(jsonObject.isNull("description") ? null : jsonObject.getString("description"));

            if (!jsonObject.isNull("duration")) {
                setDuration(jsonObject.getString("duration"));
            }

            setIframe(jsonObject.isNull("iframe") ? null : jsonObject.getString("iframe"));

            if (!jsonObject.isNull("helpful_color")) {
                setHelpful_color(jsonObject.getString("helpful_color"));
            }

            if (!jsonObject.isNull("helpful")) {
                setHelpful(jsonObject.getInt("helpful"));
            }

            if(!jsonObject.isNull("starsrating")) {
                setStarsrating(jsonObject.getString("starsrating"));
            }

            // The flag picks the array key, "pictures" when isOnlyOneLargeIcon is true and
            // "images" otherwise; an absent key or an empty string skips the list and leaves
            // pictureList as it was.
            if (jsonObject.has(isOnlyOneLargeIcon ? "pictures" : "images") && !TextUtils.isEmpty(jsonObject.getString(isOnlyOneLargeIcon ? "pictures" : "images"))) {
                // The list is replaced before getJSONArray runs, so a value that is not an array
                // throws into the catch and leaves pictureList empty.
                pictureList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(isOnlyOneLargeIcon ? "pictures" : "images");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    Picture picture = new Picture();
                    // Each element is parsed by its new Picture; an element that is not an object
                    // throws and ends the loop, keeping the pictures added so far.
                    picture.parseFromJson(jsonArray.getJSONObject(i));
                    pictureList.add(picture);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
