/*
 * Gson model of a drug search result. The numeric fields are boxed Integer, so a missing value
 * stays null instead of becoming zero, and the field names match the JSON keys exactly, capitals
 * included.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class DrugInfo {
    @SerializedName("ChemicalName")
    public String ChemicalName;

    @SerializedName("DrugID")
    public Integer DrugID;

    @SerializedName("DrugName")
    public String DrugName;

    @SerializedName("DrugType")
    public String DrugType;

    @SerializedName("DrugTypeID")
    public Integer DrugTypeID;

    @SerializedName("ReferenceNDC")
    public String ReferenceNDC;

    @SerializedName("SearchMatchType")
    public Integer SearchMatchType;
}
