/*
 * Models one on-screen question whose options arrive as a key-to-label map, and gives them a
 * stable order by sorting the keys as strings. getTextList, getKey and getIndex each rebuild and
 * sort the key array on every call, so they agree: the label at position n of getTextList belongs
 * to getKey(n), and getIndex reverses that mapping. Sorting is lexicographic, so keys 1, 2 and 10
 * come out as 1, 10, 2.
 */
package com.alex.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ViewQuestionInfo {
    @SerializedName("question")
    public String question;

    @SerializedName("default")
    public String def_val;

    @SerializedName("type")
    public String type;

    /**
     * Gson builds a HashMap here, and its iteration order is unspecified, so the sorting in the
     * methods below is what makes positions repeatable.
     */
    @SerializedName("options")
    public HashMap<String, String> options;

    public List<String> getTextList() {
        // A missing map and an empty map both return null, never an empty list.
        if(options == null) return null;
        if(options.keySet().size() == 0) return null;

        String[] key_arr = new String[options.keySet().size()];
        int i=0;
        Iterator<String> keySetIterator = options.keySet().iterator();
        while (keySetIterator.hasNext()) {
            key_arr[i++] = keySetIterator.next();
        }
        // Options {b: Yes, a: No} sort to keys [a, b], so the result is [No, Yes].
        Arrays.sort(key_arr);

        List<String> ret = new ArrayList<>();
        for(String key : key_arr) {
            ret.add(options.get(key));
        }
        return ret;
    }

    /**
     * ind must lie between 0 and size minus 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getKey(int ind) {
        if(options == null) return null;
        if(options.keySet().size() == 0) return null;

        String[] key_arr = new String[options.keySet().size()];
        int i=0;
        Iterator<String> keySetIterator = options.keySet().iterator();
        while (keySetIterator.hasNext()) {
            key_arr[i++] = keySetIterator.next();
        }
        Arrays.sort(key_arr);

        // With the sorted keys [a, b], getKey(1) returns b.
        return key_arr[ind];
    }

    /**
     * Returns -1 when the map is null or empty or the key is absent, and a null key finds no
     * match.
     */
    public int getIndex(String key) {
        if(options == null) return -1;
        if(options.keySet().size() == 0) return -1;

        String[] key_arr = new String[options.keySet().size()];
        int i=0;
        Iterator<String> keySetIterator = options.keySet().iterator();
        while (keySetIterator.hasNext()) {
            key_arr[i++] = keySetIterator.next();
        }
        Arrays.sort(key_arr);

        // This is a linear scan of the sorted array, so with keys [a, b], getIndex(b) returns 1.
        for(i=0; i<key_arr.length; i++) {
            if(TextUtils.equals(key_arr[i], key))
                return i;
        }
        return -1;
    }


}
