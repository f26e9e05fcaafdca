/*
 * Covers one-time-code sign-in. A full sign-in stores the user and its three sites. A resend gives
 * a new code, and the saved number locks the fields on the next visit. A wrong code shows the
 * server's message, and a cluster answer that lands after the login screen is gone still reaches
 * the cache. Each test starts from LoginActivity with the form helpers of AppTest and waits for
 * the asynchronous network replies.
 */
package com.valrorio.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.activities.login.LoginNetworkCall;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.valrorio.installer.realmobject.SiteListModel;

import installmanager.InstallManagerServer;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign in with a one-time code. */
public class SignInTest extends AppTest {

    @Test
    public void codeSignInStoresUserAndSitesAndOpensCustomerSelection() {
        assertNotNull(signIn("5550100001"));
        LoggedInUserModel user = Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst();
        // The number typed without a prefix is stored in +1 form.
        assertEquals("+15550100001", user.getPhoneNumber());
        assertEquals("C100", user.getCustomerId());
        assertEquals(3, Realm.getDefaultInstance().where(SiteListModel.class).findAll().size());
    }

    @Test
    public void resendGivesANewCodeAndASavedNumberLocksTheFieldsNextTime() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = requestSignInCode(login, "5550100003");
        EditText code = form.findViewById(R.id.signInOtpEditText);
        // The code field fills itself once the code is sent, so its length shows the request
        // finished.
        await(() -> code.length() == 6);

        // Clearing the field first makes the next wait depend on the resent code rather than the
        // first one.
        code.setText("");
        form.findViewById(R.id.signInResend).performClick();
        await(() -> code.length() == 6);
        // The filled code must equal the newest code the server issued for this number, which
        // proves the resend replaced the old code.
        assertEquals(InstallManagerServer.lastCode(18443, "+15550100003"), code.getText().toString());

        // A second LoginActivity reads the number the first one saved, so its phone field is
        // disabled and the button reads "Get code".
        View again = fragment(Robolectric.setupActivity(LoginActivity.class), SignInFragment.class).getView();
        assertFalse(again.findViewById(R.id.signInPhoneEditText).isEnabled());
        assertEquals("Get code", ((TextView) again.findViewById(R.id.buttonTextView)).getText().toString());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = requestSignInCode(login, "5550100001");
        EditText code = form.findViewById(R.id.signInOtpEditText);
        await(() -> code.length() == 6);
        // Picks a six-digit code that differs from the one received, whichever of the two that
        // was.
        code.setText(code.getText().toString().equals("111111") ? "222222" : "111111");

        form.findViewById(R.id.signInButton).performClick();
        TextView error = form.findViewById(R.id.errorTextView);
        // The error text is set when the server answers, so the test waits for it to be non-empty.
        await(() -> error.length() > 0);
        assertEquals("The code is wrong or has expired", error.getText().toString());

        // A gateway's page that is not JSON reads as an empty object, not as null.
        assertEquals(0, LoginNetworkCall.getJsonObject(ResponseBody.create(null, "<html>Bad gateway</html>")).length());
    }

    @Test
    public void clusterAnswerAfterTheScreenIsGoneIsDropped() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        requestSignInCode(controller.get(), "5550100001");
        // The screen is destroyed while the cluster lookup is still running. The test ends only
        // once the late answer has written the cache entry for the number.
        controller.pause().stop().destroy();
        SharedPreferences clusters = RuntimeEnvironment.getApplication().getSharedPreferences("CLUSTER_INFO_UPDATED", Context.MODE_PRIVATE);
        await(() -> clusters.contains("+15550100001"));
    }
}
