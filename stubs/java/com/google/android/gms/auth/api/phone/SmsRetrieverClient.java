/*
 * Stand-in for the Google Play services part that runs on the device (absent here): see
 * stubs/README.md. Location comes from the platform's android.location.LocationManager.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Starts listening for the app's SMS; here nothing stands between the app and the broadcast. */
public class SmsRetrieverClient {
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
