/*
 * Stores one customer as a Realm object keyed by id, with name, email, MSP data, two permission
 * flags and an update time, all exposed through plain getters and setters.
 */
package com.valrorio.installer.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CustomerModel extends RealmObject {

    /**
     * Realm treats id as the unique key, so two customers with the same id cannot coexist in one
     * Realm.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String email;
    private Boolean isMSP;
    private String mspId;
    private Boolean allowConfig;
    private Boolean requestApproval;
    private long updatedAt;

    /**
     * Realm needs this public no-argument constructor. It defaults the two permission flags to
     * false but leaves isMSP null.
     */
    public CustomerModel() {
        allowConfig = false;
        requestApproval = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Unboxes isMSP, so this throws NullPointerException while the stored value is null, whereas
     * getMSP returns the null.
     */
    public boolean isMSP() {
        return isMSP;
    }

    public void setMSP(boolean MSP) {
        this.isMSP = MSP;
    }

    public Boolean getMSP() {
        return isMSP;
    }

    public void setMSP(Boolean MSP) {
        isMSP = MSP;
    }

    public String getMspId() {
        return mspId;
    }

    public void setMspId(String mspId) {
        this.mspId = mspId;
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

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
