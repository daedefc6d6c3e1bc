/*
 * Gson model of one shop quote. It holds the company name and key, effective and expiry dates as
 * strings, a drug group, a rate block with a premium per billing period, and the profile the rate
 * was computed for.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class MedicareShopInfo {
    @SerializedName("business_type")
    public String business_type;

    @SerializedName("rate")
    public Rate rate;

    @SerializedName("name")
    public String name;

    @SerializedName("key")
    public String key;

    @SerializedName("effective_date")
    public String effective_date;

    @SerializedName("expires_date")
    public String expires_date;

    @SerializedName("profile")
    public Profile profile;

    @SerializedName("drug_group")
    public String drug_group;

    /**
     * The rate amounts are strings, so callers must parse them before doing any arithmetic or
     * comparison.
     */
    public class Rate {
        @SerializedName("month")
        public String month;

        @SerializedName("quarter")
        public String quarter;

        @SerializedName("semi_annual")
        public String semi_annual;

        @SerializedName("annual")
        public String annual;
    }

    public class Profile {
        @SerializedName("tobacco")
        public String tobacco;

        /**
         * age is a boxed Integer while the other profile fields are strings, and it stays null
         * when the key is absent.
         */
        @SerializedName("age")
        public Integer age;

        @SerializedName("gender")
        public String gender;
    }


}
