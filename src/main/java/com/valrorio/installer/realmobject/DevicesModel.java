/*
 * Stores one installed device as a Realm object keyed by serial number. It holds the device's ids,
 * MAC, type, model and status, replacement flags with a link to a DeviceReplaceModel, location
 * text, an image reference, comments and an update time. All members are plain getters and setters
 * with no checks, so any value passed in is stored as is. Its location, image and comment fields
 * mirror what ScannedDevicesPOSTBody and UpdateDeviceDetailsPOSTBody carry, but nothing in these
 * classes copies between them.
 */
package com.valrorio.installer.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DevicesModel extends RealmObject {

    /**
     * The serial number, not the int id, is the Realm primary key, so it must be unique among
     * stored devices, while two devices may share the same id.
     */
    @PrimaryKey
    private String serialNumber;
    private int id;
    private String name;
    private int siteId;
    private int installerId;
    private String macAddress;
    private int deviceType;
    private String deviceModel;
    private int deviceStatus;
    private boolean hasToReplace;
    private boolean approved;
    /**
     * This is separate from replaceModel's own replaceStatus, and nothing here keeps the two
     * values in step.
     */
    private int replaceStatus;
    /**
     * A link to another Realm object; it stays null until setReplaceModel is called.
     */
    private DeviceReplaceModel replaceModel;

    private String cityName;
    private String zipCode;
    private String geoAddress;
    /**
     * Latitude and longitude share one string, in whatever form the caller gives.
     */
    private String lat_long;

    private String installedImage;
    private String comments;
    /**
     * This is a boxed Long, so it reads null until set, unlike the primitive long in
     * CustomerModel, which reads 0.
     */
    private Long updatedAt;

    /**
     * Realm needs this public no-argument constructor. It sets no defaults, so ints read 0,
     * booleans false and objects null.
     */
    public DevicesModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getInstallerId() {
        return installerId;
    }

    public void setInstallerId(int installerId) {
        this.installerId = installerId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public boolean hasToReplace() {
        return hasToReplace;
    }

    public void setHasToReplace(boolean hasToReplace) {
        this.hasToReplace = hasToReplace;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public int getReplaceStatus() {
        return replaceStatus;
    }

    public void setReplaceStatus(int replaceStatus) {
        this.replaceStatus = replaceStatus;
    }

    public DeviceReplaceModel getReplaceModel() {
        return replaceModel;
    }

    public void setReplaceModel(DeviceReplaceModel replaceModel) {
        this.replaceModel = replaceModel;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getGeoAddress() {
        return geoAddress;
    }

    public void setGeoAddress(String geoAddress) {
        this.geoAddress = geoAddress;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getInstalledImage() {
        return installedImage;
    }

    public void setInstalledImage(String installedImage) {
        this.installedImage = installedImage;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
