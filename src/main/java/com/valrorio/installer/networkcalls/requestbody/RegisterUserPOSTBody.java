/*
 * Holds five string values for a user registration: first and last name, mobile, OS and timestamp.
 * The constructor sets all of them, and nothing here changes them later.
 */
package com.valrorio.installer.networkcalls.requestbody;

public class RegisterUserPOSTBody {

    String firstname;
    String lastname;
    String mobile;
    String app_os;
    String timestamp;

    public RegisterUserPOSTBody(String firstname, String lastname, String mobile, String app_os, String timestamp) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.mobile = mobile;
        this.app_os = app_os;
        this.timestamp = timestamp;
    }
}
