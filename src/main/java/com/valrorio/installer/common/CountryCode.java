package com.valrorio.installer.common;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Calling-code prefixes of countries, from libphonenumber's metadata.
 */
public class CountryCode {

    /** "+1" for "US", "+91" for "IN"; "+" for a code it does not know. */
    public String prefixFor(String countryIsoCode) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIsoCode);
        return code == 0 ? "+" : "+" + code;
    }
}
