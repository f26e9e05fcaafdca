/*
 * Carries an integer code and a mobile string, both fixed at construction.
 */
package com.valrorio.installer.networkcalls.requestbody;

public class CodeValidationPOSTBody {

    int code;
    String mobile;

    public CodeValidationPOSTBody(int code, String mobile) {
        this.code = code;
        this.mobile = mobile;
    }
}
