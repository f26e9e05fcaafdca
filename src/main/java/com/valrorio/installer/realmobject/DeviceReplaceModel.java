/*
 * Records the state of replacing one device with another: the old and new serial numbers, a
 * connection flag, and site, group and label strings. It also holds an int status for the
 * replacement and one for each of those three strings. It has no primary key, so Realm cannot look
 * it up or update it by key, and DevicesModel reaches it through its replaceModel link.
 */
package com.valrorio.installer.realmobject;

import io.realm.RealmObject;

public class DeviceReplaceModel extends RealmObject {

    /**
     * The constructor does not set this, so it starts at 0 like the other statuses, while
     * serialNumber and newSerialNumber start null.
     */
    private int replaceStatus;
    private String serialNumber;
    private String newSerialNumber;
    private boolean connected;
    private String site;
    private String group;
    private String label;
    private int siteStatus;
    private int groupStatus;
    private int labelStatus;


    /**
     * Site, group and label start as two dashes rather than null, so readers get a non-null string
     * even before they are set. The three statuses start at 0 and connected starts at false.
     */
    public DeviceReplaceModel(){
        connected = false;
        site = "--";
        group = "--";
        label = "--";
        siteStatus = 0;
        groupStatus = 0;
        labelStatus = 0;
    }


    public int getReplaceStatus() {
        return replaceStatus;
    }

    public void setReplaceStatus(int replaceStatus) {
        this.replaceStatus = replaceStatus;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getNewSerialNumber() {
        return newSerialNumber;
    }

    public void setNewSerialNumber(String newSerialNumber) {
        this.newSerialNumber = newSerialNumber;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSiteStatus() {
        return siteStatus;
    }

    public void setSiteStatus(int siteStatus) {
        this.siteStatus = siteStatus;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getLabelStatus() {
        return labelStatus;
    }

    public void setLabelStatus(int labelStatus) {
        this.labelStatus = labelStatus;
    }
}
