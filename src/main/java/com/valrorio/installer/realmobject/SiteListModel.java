/*
 * Stores one site-list entry in Realm, keyed by the integer siteId. Like the user model, it only
 * stores values through getters and setters. The constructor fixes defaults for a few fields and
 * leaves the others at their Java defaults, so callers must fill in the rest before saving.
 */
package com.valrorio.installer.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SiteListModel extends RealmObject {
    /**
     * siteId keeps the int default 0 until it is set, so sites saved without an id share key 0 and
     * only one of them can exist as a stored row.
     */
    @PrimaryKey
    private int siteId;
    private String name;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private int scannedCount;
    /**
     * The constructor does not set completed, so getCompleted returns null until setCompleted is
     * called, and unboxing that null into boolean throws NullPointerException.
     */
    private Boolean completed;
    private Boolean hasReplaceDevice;
    private int replaceDeviceCount;
    private Boolean favorite;
    /**
     * favoriteString is separate from favorite. setFavorite never changes it, so a caller that
     * reads both must set each one.
     */
    private String favoriteString;
    private String notes;
    private long listUpdatedAt;

    /**
     * Only these four fields get values here: false, 0, false and 0. Name, the address fields,
     * scannedCount and notes stay null or 0.
     */
    public SiteListModel() {
        setHasReplaceDevice(false);
        setReplaceDeviceCount(0);
        setFavorite(false);
        setListUpdatedAt(0);
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getScannedCount() {
        return scannedCount;
    }

    public void setScannedCount(int scannedCount) {
        this.scannedCount = scannedCount;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getHasReplaceDevice() {
        return hasReplaceDevice;
    }

    public void setHasReplaceDevice(Boolean hasReplaceDevice) {
        this.hasReplaceDevice = hasReplaceDevice;
    }

    public int getReplaceDeviceCount() {
        return replaceDeviceCount;
    }

    public void setReplaceDeviceCount(int replaceDeviceCount) {
        this.replaceDeviceCount = replaceDeviceCount;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public String getFavoriteString() {
        return favoriteString;
    }

    public void setFavoriteString(String favoriteString) {
        this.favoriteString = favoriteString;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getListUpdatedAt() {
        return listUpdatedAt;
    }

    public void setListUpdatedAt(long listUpdatedAt) {
        this.listUpdatedAt = listUpdatedAt;
    }
}
