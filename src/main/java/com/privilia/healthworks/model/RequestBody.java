/*
 * Gathers every field either server call can send as public strings, named exactly as the JSON
 * keys because Gson uses the field names when no SerializedName is given. Identity, contact, work
 * and travel details sit beside one field per symptom, and callers set only what a given call
 * needs.
 */
package com.privilia.healthworks.model;

/**
 * The JSON body of a server call; fields left null are not sent.
 */
public class RequestBody {
    public String userid;
    public String workloc;
    public String firstname;
    public String lastname;
    public String dob;
    public String ssn;
    public String email;
    public String phone;
    public String gender;
    public String occupation;
    public String shift;
    public String covidagencyid;
    public String unavailable;
    public String submittedon;
    public String travelhistory;
    public String traveldates;
    public String traveldest;
    public String covidcontact;
    public String contactdates;
    public String exposuresummary;
    public String underlyingconditions;
    public String acceptprivacystatement;
    public String fever1004;
    public String subjfever;
    public String chills;
    public String muscleaches;
    public String runnynose;
    public String sorethroat;
    public String losstaste;
    public String losssmell;
    public String cough;
    public String dyspnea;
    public String headache;
    public String abdominalpain;
    public String diarrhea;
    public String nausea;
    public String chkothersymptom;
    public String othersymptom;
}
