/*
 * Covers how the code in a retrieved SMS reaches the login screen. Each test broadcasts
 * SmsRetriever.SMS_RETRIEVED_ACTION with a status and a message, and checks where the six-digit
 * code ends up. While a code field is showing, the code goes straight into that field and
 * GlobalVariables.usersOTP stays null. With no code field showing, the code is kept in usersOTP,
 * and a later TIMEOUT broadcast leaves it unchanged.
 */
package com.valrorio.installer.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.common.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The code read from the SMS. */
public class SmsCodeTest extends AppTest {

    @Test
    public void codeOfTheRetrievedSmsFillsTheShownCodeField() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = requestSignInCode(login, "5550100001");
        EditText code = form.findViewById(R.id.signInOtpEditText);
        // Waits until the field holds six characters and then clears it, so only the broadcast can
        // put 482913 back.
        await(() -> code.length() == 6);
        code.setText("");

        // The device's part: the SMS retriever delivers the message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your installer code is 482913 FA+9qCX9VSu"));
        await(() -> code.getText().toString().equals("482913"));
        // The code went into the field, so nothing is kept in usersOTP.
        assertNull(GlobalVariables.getInstance().usersOTP);
    }

    @Test
    public void codeIsKeptUntilACodeFieldShows() {
        Robolectric.setupActivity(LoginActivity.class);
        // No sign-in code has been requested and no code field shows, so the code from this plain
        // message, which lacks the "<#>" prefix and the trailing hash, is kept in usersOTP.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your installer code is 482913"));
        await(() -> "482913".equals(GlobalVariables.getInstance().usersOTP));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
        // An always-true await lets the TIMEOUT broadcast be delivered before the value is
        // checked.
        await(() -> true);
        assertEquals("482913", GlobalVariables.getInstance().usersOTP);
    }
}
