/*
 * Holds one notification's id, title, content, read flag and timestamp as strings, filled by
 * parseFromJson with null for any missing or JSON-null key.
 */
package com.synevia.medicare.scott.mmq.item;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem {

    String id;
    String title;
    String content;
    String isRead;
    String datetime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIsRead() {
        return isRead;
    }

    /**
     * Compares with the literal first so a null flag gives false instead of throwing; only the
     * exact lowercase "yes" counts as read.
     */
    public boolean isRead(){
        return "yes".equals(getIsRead());
    }

    public String getDatetime() {
        return datetime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * A JSONException is only printed, leaving the fields after the failing key unchanged.
     */
    public void parseFromJson(JSONObject jsonObject) {
        try {
            setId(jsonObject.isNull("id") ? null : jsonObject.getString("id"));
            setTitle(jsonObject.isNull("title") ? null : jsonObject.getString("title"));
            setContent(jsonObject.isNull("content") ? null : jsonObject.getString("content"));
            setIsRead(jsonObject.isNull("isRead") ? null : jsonObject.getString("isRead"));
            setDatetime(jsonObject.isNull("datetime") ? null : jsonObject.getString("datetime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
