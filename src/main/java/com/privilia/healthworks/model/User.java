/*
 * Holds the employee's details and their pass (code, validity, status string, message, expiry) and
 * persists the whole object as one Gson JSON string under Constants.prefUser. load and save are
 * its only link to storage, so a change lasts only once save is called. The status string is read
 * only through getCodeStatus, as a CodeStatus.
 */
package com.privilia.healthworks.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import java.io.Serializable;

/**
 * The signed-up employee and the state of their pass, saved as JSON in the preferences.
 */
public class User implements Serializable {

    private String id;
    private String firstName;
    private String lastName;
    private String dob;
    private String ssn;
    private String locationCode;
    private String email;
    private String phone;
    private String qrCode;
    private boolean valid;
    private String status;
    private String message;
    /**
     * Expiry in milliseconds since the epoch: MainTabActivityTest expects it to equal a parsed
     * date's getTime().
     */
    private long expireAt;

    /**
     * The saved user, or an empty one when none is saved.
     */
    public static User load() {
        String json = SharedPrefHelper.getPref(Constants.prefUser, "");
        // A missing preference and an empty string both give a new User with null fields, false
        // validity and zero expiry, which is what a fresh install sees.
        if (TextUtils.isEmpty(json)) {
            return new User();
        }
        return new Gson().fromJson(json, User.class);
    }

    public void save() {
        // Gson writes every non-transient field, ssn and message included, and by default omits
        // fields that are null.
        SharedPrefHelper.putPref(Constants.prefUser, new Gson().toJson(this));
    }

    public CodeStatus getCodeStatus() {
        // Compares the saved status string with each constant's server value, case-sensitively:
        // "approved" gives APPROVED, while "Approved", an unknown string or a null status falls
        // through to NONE.
        for (CodeStatus codeStatus : CodeStatus.values()) {
            if (codeStatus.getValue().equals(status)) {
                return codeStatus;
            }
        }
        return CodeStatus.NONE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }
}
