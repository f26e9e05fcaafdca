/*
 * Stand-in for the Google Play services part that runs on the device (absent here): see
 * stubs/README.md. Location comes from the platform's android.location.LocationManager.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * The SMS retriever: once started, the device's messaging delivers a message meant for the app
 * as an SMS_RETRIEVED_ACTION broadcast with the message text in EXTRA_SMS_MESSAGE.
 */
public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
