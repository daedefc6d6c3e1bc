package com.synevia.medicare.scott.mmq.item;

import com.google.gson.annotations.SerializedName;

/**
 * The login's center_of_influence object, mapped by Gson. Keys are camelCase; the snake_case
 * forms of the agent endpoints are read as well. Written back under the camelCase keys, so the
 * stored account reads back the same.
 */
public class CenterOfInfluence {

    @SerializedName("id")
    String id;
    @SerializedName(value = "agencyName", alternate = {"agency_name"})
    String agencyName;
    @SerializedName(value = "agencyBio", alternate = {"agency_bio"})
    String agencyBio;
    @SerializedName(value = "agencyEmail", alternate = {"agency_email"})
    String agencyEmail;
    @SerializedName(value = "agencyPhone", alternate = {"agency_phone"})
    String agencyPhone;
    @SerializedName(value = "agencyAvatar", alternate = {"agency_avatar"})
    String agencyAvatar;
    @SerializedName("address")
    String address;
    @SerializedName("city")
    String city;
    @SerializedName("state")
    String state;

    public String getId() {
        return id;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getAgencyBio() {
        return agencyBio;
    }

    public String getAgencyEmail() {
        return agencyEmail;
    }

    public String getAgencyPhone() {
        return agencyPhone;
    }

    public String getAgencyAvatar() {
        return agencyAvatar;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
