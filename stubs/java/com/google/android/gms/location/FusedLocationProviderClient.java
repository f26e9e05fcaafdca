/*
 * Stand-in for the Google Play services part that runs on the device (absent here): see
 * stubs/README.md. Location comes from the platform's android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The device's last known location: the newest fix of the platform's location providers. */
public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        android.location.LocationManager manager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }
}
