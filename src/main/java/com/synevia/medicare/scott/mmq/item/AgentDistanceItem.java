/*
 * Holds one agent entry with coordinates, contact and address details, and distance, time and
 * order values, all kept as strings. parseFromJson fills it by copying each of the twenty keys it
 * reads into the matching field, and a missing or JSON-null key gives null. Numeric values such as
 * latitude or distance are not parsed here, so callers must convert them and handle null
 * themselves.
 */
package com.synevia.medicare.scott.mmq.item;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentDistanceItem {

    String id;
    String name;
    /**
     * Kept as text; a JSON number such as 40.7 arrives here as "40.7" through getString, and a
     * caller converting with Double.parseDouble has to expect null or a non-numeric value.
     */
    String latitude;
    String longitude;
    String phone;
    String email;
    String status;
    String updated;
    String addedOn;
    String agent_name;
    String agent_image;
    /**
     * Stored exactly as the JSON gives it, with no unit or rounding applied in this class; the
     * same holds for time and order.
     */
    String distance;
    String time;
    /**
     * A string, so ordering items by it with String comparison would place "10" before "2";
     * numeric ordering needs a conversion first.
     */
    String order;


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public void setAgent_image(String agent_image) {
        this.agent_image = agent_image;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdated() {
        return updated;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getAgent_image() {
        return agent_image;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getOrder() {
        return order;
    }

    /**
     * Declared among the accessors like the address fields below, but filled by parseFromJson just
     * like the fields at the top of the class.
     */
    String agency_email;

    public void setAgency_email(String agency_email) {
        this.agency_email = agency_email;
    }

    String zip;
    String state;
    String city;
    String suite;
    String address;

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

    public String getId() {
        return id;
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

    public String getAgency_email() {
        return agency_email;
    }

    /**
     * Overwrites every field, including ones set earlier through setters, so a reused item keeps
     * no values from a previous object. Keys are read in a fixed order; if a JSONException is
     * thrown, the fields before it hold new values, the fields after it keep their old ones, and
     * the exception is only printed.
     */
    public void parseFromJson(JSONObject jsonObject){
        try {
            setId(jsonObject.isNull("id")?null:jsonObject.getString("id"));
            setName(jsonObject.isNull("name")?null:jsonObject.getString("name"));
            setAgency_email(jsonObject.isNull("agency_email")?null:jsonObject.getString("agency_email"));
            setSuite(jsonObject.isNull("suite")?null:jsonObject.getString("suite"));
            setAddress(jsonObject.isNull("address")?null:jsonObject.getString("address"));
            setCity(jsonObject.isNull("city")?null:jsonObject.getString("city"));
            setZip(jsonObject.isNull("zip")?null:jsonObject.getString("zip"));
            setState(jsonObject.isNull("state")?null:jsonObject.getString("state"));
            setLatitude(jsonObject.isNull("latitude")?null:jsonObject.getString("latitude"));
            setLongitude(jsonObject.isNull("longitude")?null:jsonObject.getString("longitude"));
            setPhone(jsonObject.isNull("phone")?null:jsonObject.getString("phone"));
            setEmail(jsonObject.isNull("email")?null:jsonObject.getString("email"));
            setStatus(jsonObject.isNull("status")?null:jsonObject.getString("status"));
            setUpdated(jsonObject.isNull("updated")?null:jsonObject.getString("updated"));
            setAddedOn(jsonObject.isNull("addedOn")?null:jsonObject.getString("addedOn"));
            setAgent_name(jsonObject.isNull("agent_name")?null:jsonObject.getString("agent_name"));
            setAgent_image(jsonObject.isNull("agent_image")?null:jsonObject.getString("agent_image"));
            setDistance(jsonObject.isNull("distance")?null:jsonObject.getString("distance"));
            setTime(jsonObject.isNull("time")?null:jsonObject.getString("time"));
            setOrder(jsonObject.isNull("order")?null:jsonObject.getString("order"));
        } catch (JSONException e) {
            // The error is swallowed, so callers cannot tell a partly filled item from a complete
            // one.
            e.printStackTrace();
        }
    }

}
