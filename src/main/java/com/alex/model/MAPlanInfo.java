/*
 * Gson model of one plan returned by the plan search. It covers carrier and plan identifiers,
 * premium, deductible and limit amounts, a rating, and flags for drug coverage and pharmacy
 * networks. Every number is a boxed Float and every flag a boxed Boolean, so a key missing from
 * the JSON leaves the field null. Code that unboxes these fields must check for null first. Field
 * names mirror the JSON keys, including their capital initials.
 */
package com.alex.model;

import com.google.gson.annotations.SerializedName;

public class MAPlanInfo {
    @SerializedName("description")
    public String description;

    @SerializedName("AnnualPlanPremium")
    public Float AnnualPlanPremium;

    @SerializedName("CarrierName")
    public String CarrierName;

    @SerializedName("CatastrophicLimit")
    public Float CatastrophicLimit;

    @SerializedName("ContractID")
    public String ContractID;

    @SerializedName("DrugDeductible")
    public Float DrugDeductible;

    @SerializedName("DrugPremium")
    public Float DrugPremium;

    @SerializedName("FormularyExternalID")
    public String FormularyExternalID;

    @SerializedName("FormularyVersion")
    public String FormularyVersion;

    /**
     * These Boolean flags stay null rather than false when absent, so treat null as unknown before
     * branching on them.
     */
    @SerializedName("HasDrugCoverage")
    public Boolean HasDrugCoverage;

    @SerializedName("HasMailDrugBenefits")
    public Boolean HasMailDrugBenefits;

    @SerializedName("HasPreferredMailPharmacyNetwork")
    public Boolean HasPreferredMailPharmacyNetwork;

    @SerializedName("HasPreferredPharmacyNetwork")
    public Boolean HasPreferredPharmacyNetwork;

    @SerializedName("HasPreferredRetailPharmacyNetwork")
    public Boolean HasPreferredRetailPharmacyNetwork;

    @SerializedName("ID")
    public String ID;

    @SerializedName("InitialCoverageLimit")
    public Float InitialCoverageLimit;

    @SerializedName("MaximumOutOfPocketCost")
    public Float MaximumOutOfPocketCost;

    @SerializedName("MedicalDeductible")
    public Float MedicalDeductible;

    @SerializedName("MedicalPremium")
    public Float MedicalPremium;

    @SerializedName("PlanID")
    public String PlanID;

    @SerializedName("PlanName")
    public String PlanName;

    @SerializedName("PlanRating")
    public Float PlanRating;

    @SerializedName("PlanSubType")
    public String PlanSubType;

    /**
     * PlanType is numeric, unlike the string PlanSubType, so Gson throws while parsing if the JSON
     * value here is not a number.
     */
    @SerializedName("PlanType")
    public Float PlanType;
}
