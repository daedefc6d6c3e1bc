/*
 * Holds an agent profile with its agency's contact and address details, a favorite flag and a list
 * of testimonial videos. parseFromJson fills it from a JSON object and uses fallbacks so that it
 * can read more than one payload shape. The image may come from agent_image or avatar, and the
 * agency name from agency_name or name. A missing last name is taken from agent_name. Each
 * testimonial is parsed by VideoItem.parseFromJson and appended in array order.
 */
package com.synevia.medicare.scott.mmq.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentItem {

    String id;
    String first;
    String middle;
    String last;
    String agent_bio;
    String avatar;
    String agent_email;
    String agent_phone;
    String agent_name;
    String agency_name;
    String address;
    String suite;
    String city;
    String state;
    String zip;
    String agency_phone;
    String agency_email;
    /**
     * Set by parseFromJson to false whenever isFavorite is missing or null, so it is true only
     * when the JSON says so.
     */
    boolean isFavorite;

    /**
     * Stays null until a payload carrying the agent_testimonials key is parsed or the setter is
     * called; callers must handle null as well as an empty list.
     */
    List<VideoItem> agent_testimonials;

    public List<VideoItem> getAgent_testimonials() {
        return agent_testimonials;
    }

    public void setAgent_testimonials(List<VideoItem> agent_testimonials) {
        this.agent_testimonials = agent_testimonials;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setAgency_email(String agency_email) {
        this.agency_email = agency_email;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public void setAgency_phone(String agency_phone) {
        this.agency_phone = agency_phone;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSuite(String suite) {
        this.suite = suite;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public void setAgent_phone(String agent_phone) {
        this.agent_phone = agent_phone;
    }

    public void setAgent_email(String agent_email) {
        this.agent_email = agent_email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAgent_bio(String agent_bio) {
        this.agent_bio = agent_bio;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getId() {
        return id;
    }

    public String getFirst() {
        return first;
    }

    public String getMiddle() {
        return middle;
    }

    public String getLast() {
        return last;
    }

    public String getAgent_bio() {
        return agent_bio;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAgent_email() {
        return agent_email;
    }

    public String getAgent_phone() {
        return agent_phone;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public String getAddress() {
        return address;
    }

    public String getSuite() {
        return suite;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getAgency_phone() {
        return agency_phone;
    }

    public String getAgency_email() {
        return agency_email;
    }

    public class AgentTestimonial{

    }

    public void parseFromJson(JSONObject jsonObject){
        try {
            setId(jsonObject.isNull("id")?null:jsonObject.getString("id"));
            setFirst(jsonObject.isNull("first") ? null : jsonObject.getString("first"));
            setMiddle(jsonObject.isNull("middle") ? null : jsonObject.getString("middle"));
            setLast(jsonObject.isNull("last") ? null : jsonObject.getString("last"));
            setAgent_bio(jsonObject.isNull("agent_bio") ? null : jsonObject.getString("agent_bio"));

            // prefer "agent_image", fall back to "avatar"
            setAvatar(jsonObject.isNull("agent_image")?null:jsonObject.getString("agent_image"));
            // An agent_image that is present but empty still counts as set, so avatar is not
            // consulted in that case.
            if (getAvatar() == null)
                setAvatar(jsonObject.isNull("avatar")?null:jsonObject.getString("avatar"));

            setAgent_email(jsonObject.isNull("agent_email") ? null : jsonObject.getString("agent_email"));
            setAgent_phone(jsonObject.isNull("agent_phone") ? null : jsonObject.getString("agent_phone"));
            // The agency name falls back to the generic name key only when agency_name is missing
            // or null; if both are absent it becomes null.
            if (jsonObject.isNull("agency_name"))
                setAgency_name(jsonObject.isNull("name") ? null : jsonObject.getString("name"));
            else
                setAgency_name(jsonObject.getString("agency_name"));
            // agent_name has to be read before the block below, which derives the last name from
            // it.
            setAgent_name(jsonObject.isNull("agent_name") ? null : jsonObject.getString("agent_name"));

            // without a last name, take the last word of the agent name
            if (getLast() == null && getAgent_name() != null){
                // split drops trailing empty strings, so "Jane Doe " gives "Doe" and a name of
                // only spaces gives an empty array, leaving last null; an empty agent_name gives
                // one empty element, so last becomes "".
                String agentName[] = getAgent_name().split(" ");
                // Both branches take the final element, so "Jane Q Doe" yields "Doe" and "Cher"
                // yields "Cher".
                if (agentName.length > 1)
                    setLast(agentName[agentName.length-1]);
                else if (agentName.length == 1)
                    setLast(agentName[0]);
            }

            setAgency_email(jsonObject.isNull("agency_email") ? null : jsonObject.getString("agency_email"));
            setAgency_phone(jsonObject.isNull("agency_phone") ? null : jsonObject.getString("agency_phone"));
            setSuite(jsonObject.isNull("suite") ? null : jsonObject.getString("suite"));
            setAddress(jsonObject.isNull("address") ? null : jsonObject.getString("address"));
            setCity(jsonObject.isNull("city") ? null : jsonObject.getString("city"));
            setZip(jsonObject.isNull("zip") ? null : jsonObject.getString("zip"));
            setState(jsonObject.isNull("state") ? null : jsonObject.getString("state"));
            // getBoolean accepts true, false or the strings "true" and "false" in any case; any
            // other value throws JSONException, which ends the rest of parsing.
            setIsFavorite(!jsonObject.isNull("isFavorite") && jsonObject.getBoolean("isFavorite"));

            // If the key is absent the existing list is left as it is; if the key is present the
            // list is replaced by a new empty one first, so a JSON null yields an empty list
            // rather than null.
            if (jsonObject.has("agent_testimonials")) {
                agent_testimonials = new ArrayList<>();
                if (jsonObject.isNull("agent_testimonials"))
                    return;
                JSONArray agent_testimonialsArray = jsonObject.getJSONArray("agent_testimonials");
                if (agent_testimonialsArray == null)
                    return;
                // getJSONObject(i) throws if an element is not an object; the catch below then
                // stops the loop, leaving the testimonials already added in the list.
                for (int i = 0; i < agent_testimonialsArray.length(); i++) {
                    VideoItem agentTestimonial = new VideoItem();
                    JSONObject agent_testimonials_obj = agent_testimonialsArray.getJSONObject(i);
                    agentTestimonial.parseFromJson(agent_testimonials_obj, false);
                    agent_testimonials.add(agentTestimonial);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
