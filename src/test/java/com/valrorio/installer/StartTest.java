/*
 * Checks what LoginActivity does on start, depending on the login stored in Realm. With no login
 * or an expired one, it shows the Sign up and Sign in tabs and asks for permissions. With an
 * unexpired one, it starts MainActivity at once and loads the saved server address and customer id
 * into GlobalVariables. It uses the plain Robolectric runner, not AppTest.
 */
package com.valrorio.installer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Start and auto sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredLoginShowsSignUpAndSignInTabs() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        TabLayout tabs = activity.findViewById(R.id.loginTabLayout);
        assertEquals("Sign up", tabs.getTabAt(0).getText().toString());
        assertEquals("Sign in", tabs.getTabAt(1).getText().toString());
        // Without a login it asks for its permissions instead of opening the site list.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storedUnexpiredLoginOpensSiteListAtOnce() {
        LoggedInUserModel user = new LoggedInUserModel();
        user.setPhoneNumber("+15550000001");
        user.setCustomerId("C1");
        user.setAuthTokenExpiresAt(3600);
        // Updated 60 seconds ago with a 3600-second lifetime, the token still counts as valid; the
        // expired test uses 3601 seconds, just past that lifetime.
        user.setUpdatesAt(System.currentTimeMillis() / 1000 - 60);
        Parser.updateObject(user);
        // The server address is read back from these shared preferences on start, so it must be
        // written before the activity is set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("activities.login.LoginActivity", Context.MODE_PRIVATE)
                .edit().putString("BASE_URL", "localhost:18444").commit();

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored address and customer id are copied into GlobalVariables before the site list
        // opens.
        assertEquals("localhost:18444", GlobalVariables.getInstance().server_url);
        assertEquals("C1", GlobalVariables.getInstance().customerId);
    }

    @Test
    public void expiredLoginStaysOnTheLoginScreen() {
        LoggedInUserModel user = new LoggedInUserModel();
        user.setPhoneNumber("+15550000001");
        user.setAuthTokenExpiresAt(3600);
        // Updated 3601 seconds ago, one second past the 3600-second lifetime.
        user.setUpdatesAt(System.currentTimeMillis() / 1000 - 3601);
        Parser.updateObject(user);

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // An expired login behaves like no login: permissions are requested and the site list is
        // not opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }
}
