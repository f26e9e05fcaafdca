/*
 * Stand-in for the Google Play services part that runs on the device (absent here): see
 * stubs/README.md. Location comes from the platform's android.location.LocationManager.
 */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient connects to. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
