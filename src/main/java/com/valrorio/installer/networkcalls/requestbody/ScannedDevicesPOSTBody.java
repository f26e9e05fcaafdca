/*
 * Bundles one scanned device's site id, serial and MAC with its location text and a license-check
 * flag, all assigned by the constructor.
 */
package com.valrorio.installer.networkcalls.requestbody;

public class ScannedDevicesPOSTBody {

    int site_id;
    String serial_number;
    String mac_address;

    /**
     * Coordinates travel as one string rather than two numbers, so the caller decides how latitude
     * and longitude are joined.
     */
    String lat_long;
    String city_name;
    String geo_address;
    String zipcode;

    boolean verify_license;

    public ScannedDevicesPOSTBody(int site_id, String serial_number, String mac_address, String lat_long, String city_name, String geo_address, String zipcode, boolean verify_license) {
        this.site_id = site_id;
        this.serial_number = serial_number;
        this.mac_address = mac_address;
        this.lat_long = lat_long;
        this.city_name = city_name;
        this.geo_address = geo_address;
        this.zipcode = zipcode;
        this.verify_license = verify_license;
    }
}
