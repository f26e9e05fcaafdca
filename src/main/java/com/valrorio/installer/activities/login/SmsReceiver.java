/*
 * Takes SMS Retriever broadcasts, pulls the first 6-digit code out of a successful message, stores
 * it in GlobalVariables and, when the login screen exists, asks it to refresh its fragments.
 */
package com.valrorio.installer.activities.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.valrorio.installer.common.GlobalVariables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that SignInFragment.startSmsRetriever listens for, keeps its 6-digit code in
 * GlobalVariables.usersOTP and has the login screen fill it into the shown code field.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Matches six digits standing alone: "code 123456." yields 123456, while a run of seven digits
     * does not match.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // Timeouts and other failures carry a status other than SUCCESS and are dropped.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        Matcher code = CODE.matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
        if (code.find()) {
            GlobalVariables.getInstance().usersOTP = code.group(1);
            // With no live login screen, the code waits in usersOTP.
            if (LoginActivity.getInstance() != null) {
                LoginActivity.getInstance().updateFragments();
            }
        }
    }
}
