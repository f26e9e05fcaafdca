/*
 * Holds the values for updating one device record: id, site, MAC, serial, image and comments.
 * Every field is final, so an instance cannot change after construction.
 */
package com.valrorio.installer.networkcalls.requestbody;

public class UpdateDeviceDetailsPOSTBody {

    private final int id;
    private final int site_id;
    private final String mac_address;
    private final String serial_number;
    private final String device_image;
    private final String comments;

    public UpdateDeviceDetailsPOSTBody(int id, int site_id, String mac_address, String serial_number, String device_image, String comments) {
        this.id = id;
        this.site_id = site_id;
        this.mac_address = mac_address;
        this.serial_number = serial_number;
        this.device_image = device_image;
        this.comments = comments;
    }
}
