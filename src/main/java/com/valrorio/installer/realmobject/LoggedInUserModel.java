/*
 * Stores one signed-in user's profile and session in Realm, with phoneNumber as the primary key.
 * The class only holds values through getters and setters and has no logic of its own, so any
 * meaning given to these values comes from its callers. The no-argument constructor, which Realm
 * also needs in order to create instances, seeds defaults for some fields only.
 */
package com.valrorio.installer.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LoggedInUserModel extends RealmObject {
    /**
     * This is Realm's primary key, so only one stored row can hold a given phoneNumber. Set it
     * before the object is copied into Realm.
     */
    @PrimaryKey
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private int installerId;
    private int status;
    private String countryCode;
    private String phone;
    /**
     * These are Boolean wrappers, not boolean. The constructor sets associated, allowConfig and
     * requestApproval to false, but passing null to a setter makes the getter return null, and
     * unboxing that throws NullPointerException.
     */
    private Boolean associated;
    private int customerCount;
    private int siteCount;
    private String customerId;
    private String mspId;
    private String customerName;
    private Boolean allowConfig;
    private Boolean requestApproval;

    /**
     * Session values stored with the profile. Nothing in this class compares authTokenExpiresAt
     * with a clock, so callers must check expiry themselves.
     */
    private String authToken;
    private long authTokenExpiresAt;
    private long updatesAt;

    /**
     * phoneNumber starts as "", so every default object has the same key value until it is set.
     * status, countryCode, phone, customerCount, siteCount and customerName are not set here and
     * keep their Java defaults of 0 or null.
     */
    public LoggedInUserModel() {
        setPhoneNumber("");
        setFirstName("");
        setLastName("");
        setInstallerId(0);
        setAssociated(false);
        setCustomerId(null);
        setMspId(null);
        setAllowConfig(false);
        setRequestApproval(false);
        setAuthToken(null);
        setAuthTokenExpiresAt(0);
        setUpdatesAt(0);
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getInstallerId() {
        return installerId;
    }

    public void setInstallerId(int installerId) {
        this.installerId = installerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getAssociated() {
        return associated;
    }

    public void setAssociated(Boolean associated) {
        this.associated = associated;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }

    public int getSiteCount() {
        return siteCount;
    }

    public void setSiteCount(int siteCount) {
        this.siteCount = siteCount;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getMspId() {
        return mspId;
    }

    public void setMspId(String mspId) {
        this.mspId = mspId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Boolean getAllowConfig() {
        return allowConfig;
    }

    public void setAllowConfig(Boolean allowConfig) {
        this.allowConfig = allowConfig;
    }

    public Boolean getRequestApproval() {
        return requestApproval;
    }

    public void setRequestApproval(Boolean requestApproval) {
        this.requestApproval = requestApproval;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public long getAuthTokenExpiresAt() {
        return authTokenExpiresAt;
    }

    public void setAuthTokenExpiresAt(long authTokenExpiresAt) {
        this.authTokenExpiresAt = authTokenExpiresAt;
    }

    public long getUpdatesAt() {
        return updatesAt;
    }

    public void setUpdatesAt(long updatesAt) {
        this.updatesAt = updatesAt;
    }
}
