/*
 * Holds the option lists for pricing filters and turns each into a plain list of display texts in
 * the same order. The fields have no @SerializedName, so Gson matches JSON keys to the field names
 * as written. Each getter returns null when its source list is null and a fresh list otherwise, so
 * changing the result leaves the source untouched.
 */
package com.alex.model;

import java.util.ArrayList;
import java.util.List;

public class FilterInfo {
    public List<FilterItemInfo> age;
    public List<FilterItemInfo> gender;
    public List<FilterItemInfo> tobacco;
    public List<FilterItemInfo> parts;
    public List<FilterItemInfo> videos1;
    public List<FilterItemInfo> videos2;

    /**
     * Two age items with texts 65 and 66 give [65, 66]. An empty age list gives an empty list, not
     * null.
     */
    public List<String> getAgeTextList() {
        if(age != null) {
            List<String> ret = new ArrayList<>();
            for(FilterItemInfo info : age) {
                // A null text is copied through as a null entry, so the result always has exactly
                // one entry per item.
                ret.add(info.text);
            }
            return ret;
        }
        return null;
    }

    public List<String> getGenderTextList() {
        if(gender != null) {
            List<String> ret = new ArrayList<>();
            for(FilterItemInfo info : gender) {
                ret.add(info.text);
            }
            return ret;
        }
        return null;
    }

    public List<String> getTobaccoTextList() {
        if(tobacco != null) {
            List<String> ret = new ArrayList<>();
            for(FilterItemInfo info : tobacco) {
                ret.add(info.text);
            }
            return ret;
        }
        return null;
    }

    public List<String> getPartsTextList() {
        if(parts != null) {
            List<String> ret = new ArrayList<>();
            for(FilterItemInfo info : parts) {
                ret.add(info.text);
            }
            return ret;
        }
        return null;
    }

    /**
     * Unlike the other getters, this one starts with a blank entry, so text at position n belongs
     * to videos1 item n-1. With one item A the result is ["", A].
     */
    public List<String> getVideo1TextList() {
        if(videos1 != null) {
            List<String> ret = new ArrayList<>();
            // The leading blank shifts every index by one, so code that maps a chosen position
            // back to videos1 must subtract one.
            ret.add("");
            for(FilterItemInfo info : videos1) {
                ret.add(info.text);
            }
            return ret;
        }
        return null;
    }

    public List<String> getVideo2TextList() {
        if(videos2 != null) {
            List<String> ret = new ArrayList<>();
            // This adds the same leading blank entry, with the same one-position shift relative to
            // videos2.
            ret.add("");
            for(FilterItemInfo info : videos2) {
                ret.add(info.text);
            }
            return ret;
        }
        return null;
    }
}
