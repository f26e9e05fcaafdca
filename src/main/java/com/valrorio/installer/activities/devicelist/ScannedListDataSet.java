/*
 * Mutable holder for one row of a scanned device list, with a plain getter and setter for each
 * field and no checks or derived values, so every setter stores exactly what it is given.
 */
package com.valrorio.installer.activities.devicelist;

public class ScannedListDataSet {

    /**
     * Stays 0 until setDeviceId is called, so 0 cannot be told apart from an unset id.
     */
    private int deviceId;
    private String deviceName;
    private String deviceMAC;
    private String deviceSerial;
    private String sectionHeader;
    /**
     * Starts false, so a row is not marked for replacement until setHasToReplace(true) is called.
     */
    private boolean hasToReplace = false;
    private String approvalString;
    /**
     * Defaults to the four-letter string "NULL", not a null reference, so a test against null
     * never shows this field as unset.
     */
    private String actionTypeText = "NULL";
    private int deviceType;
    private String deviceModel;
    /**
     * No range is enforced here; whatever integer the caller passes is stored.
     */
    private int connectionProgress;
    /**
     * Defaults to 0 when no installer has been assigned.
     */
    private int installerId = 0;
    /**
     * Like actionTypeText, defaults to the literal text "null" rather than a null reference.
     */
    private String installedImage = "null";

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public boolean isHasToReplace() {
        return hasToReplace;
    }

    public void setHasToReplace(boolean hasToReplace) {
        this.hasToReplace = hasToReplace;
    }

    public String getApprovalString() {
        return approvalString;
    }

    public void setApprovalString(String approvalString) {
        this.approvalString = approvalString;
    }

    public String getActionTypeText() {
        return actionTypeText;
    }

    public void setActionTypeText(String actionTypeText) {
        this.actionTypeText = actionTypeText;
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

    public int getConnectionProgress() {
        return connectionProgress;
    }

    public void setConnectionProgress(int connectionProgress) {
        this.connectionProgress = connectionProgress;
    }

    public int getInstallerId() {
        return installerId;
    }

    public void setInstallerId(int installerId) {
        this.installerId = installerId;
    }

    public String getInstalledImage() {
        return installedImage;
    }

    public void setInstalledImage(String installedImage) {
        this.installedImage = installedImage;
    }
}
