/*
 * Tests MainActivity's location gate. With both location permissions denied, it shows the
 * permission layout in place of the main layout, and its settings button opens this app's details
 * screen. With a simulated GPS fix and a geocoder answer, the zip code of the fix is read into
 * zipCode. DeviceGeocoder replaces Geocoder through the class-level Config and returns whatever
 * list the test puts in its static addresses field. Each test calls signedIn before MainActivity
 * starts.
 */
package com.valrorio.installer.activities.sitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The location gate and the device's location. */
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest extends AppTest {

    /** The device's geocoder: it knows the address of wherever the test puts the device. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Empty until a test sets it. getFromLocation returns this list whatever coordinates and
         * limit it is given.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /**
     * Stores a user with a phone number through Parser.updateObject, so MainActivity starts for a
     * signed-in user.
     */
    private static void signedIn() {
        LoggedInUserModel user = new LoggedInUserModel();
        user.setPhoneNumber("+15550100001");
        Parser.updateObject(user);
    }

    @Test
    public void deniedPermissionShowsTheSettingsScreen() {
        signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.permissionLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.parentLayout).getVisibility());

        main.findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package, so the settings screen opened is this app's own.
        assertEquals("package:com.valrorio.installer", settings.getData().toString());
    }

    @Test
    public void grantedPermissionReadsTheLocationAndItsZipCode() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.3601);
        here.setLongitude(-71.0589);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);
        Address address = new Address(Locale.US);
        address.setPostalCode("02110");
        address.setLocality("Boston");
        address.setAdminArea("MA");
        // The single address's postal code, 02110, is the value that zipCode must come to hold.
        DeviceGeocoder.addresses = Collections.singletonList(address);

        signedIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The permissions are not denied here, so the permission layout stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.permissionLayout).getVisibility());
        await(() -> "02110".equals(main.zipCode));
    }
}
