/*
 * Asks the fused location provider for the last known location as soon as it is constructed,
 * reverse-geocodes it to a single address and passes the coordinates and address parts to the
 * callback.
 */
package com.valrorio.installer.common;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

/**
 * Reads the device's last known location and its address, and hands both to the callback.
 */
public class LocationManager {

    public interface LocationCallback {
        void location(double latitude, double longitude, String state, String city, String zipCode);
    }

    /**
     * The caller must already hold the location permission; the lint check is silenced here.
     */
    @SuppressWarnings("MissingPermission")
    public LocationManager(final Activity activity, final LocationCallback callback) {
        // The success listener is scoped to the activity, so it is removed once the activity
        // stops.
        LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
                .addOnSuccessListener(activity, (Location location) -> {
                    // A null location, when none is known yet, ends the request without calling
                    // back.
                    if (location == null) {
                        Log.i("LocationManager", "no location");
                        return;
                    }
                    // Address parts stay null when geocoding fails or finds nothing; the
                    // coordinates are still delivered.
                    String state = null, city = null, zipCode = null;
                    try {
                        List<Address> addresses = new Geocoder(activity)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            state = addresses.get(0).getAdminArea();
                            city = addresses.get(0).getLocality();
                            zipCode = addresses.get(0).getPostalCode();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    callback.location(location.getLatitude(), location.getLongitude(), state, city, zipCode);
                });
    }
}
