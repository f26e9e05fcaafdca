/*
 * Verifies the settings shown for the signed-in user, reached both as the settings tab of
 * MainActivity and as SettingsActivity opened from the settings menu item. The tests check the
 * user's name, phone number, customer and version, and the switch-customer, privacy-policy and
 * logout actions. Logout is checked by the LoginActivity start and by the LoggedInUserModel and
 * SiteListModel rows being gone from Realm.
 */
package com.valrorio.installer.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings and sign out. */
public class SettingsTest extends AppTest {

    @Test
    public void settingsTabShowsTheUserAndSwitchesCustomer() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_settings);
        assertEquals("ana ruiz", text(main, R.id.nameTextView));
        // The number entered as 5550100001 is shown with its +1 prefix.
        assertEquals("+15550100001", text(main, R.id.numberTextView));
        assertEquals("Harbor Hotels", text(main, R.id.customerNameTextView));
        assertEquals("1.4.5", text(main, R.id.versionTextView));

        // Switching customer starts CustomerSelectionActivity.
        main.findViewById(R.id.switchCustomerLayout).performClick();
        assertEquals(CustomerSelectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheStoredDataAndShowsLogin() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent that the menu item started is replayed to build the real SettingsActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("ana ruiz", text(settings, R.id.nameTextView));

        settings.findViewById(R.id.privacyPolicyLayout).performClick();
        // The privacy policy opens as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        settings.findViewById(R.id.logoutLayout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // After logout, findFirst finds no user and no site rows.
        assertNull(Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst());
        assertNull(Realm.getDefaultInstance().where(SiteListModel.class).findFirst());
    }
}
