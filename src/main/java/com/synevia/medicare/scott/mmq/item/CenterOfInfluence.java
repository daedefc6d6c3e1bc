package com.synevia.medicare.scott.mmq.item;

/**
 * The login's center_of_influence object, mapped by Gson under the field names, so the stored
 * account reads back the same.
 */
public class CenterOfInfluence {

    String id;
    String agencyName;
    String agencyBio;
    String agencyEmail;
    String agencyPhone;
    String agencyAvatar;
    String address;
    String city;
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
