/*
 * Checks that Analytics passes events to the Mixpanel library. The test stores a signed-in user,
 * sends two events, and then reads Mixpanel's own SQLite queue to find the event names and
 * properties. It also checks that the Mixpanel instance for the app's token identifies the user by
 * installer id.
 */
package com.valrorio.installer.common;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Analytics reach the Mixpanel package. */
public class AnalyticsTest extends AppTest {

    /** The events Mixpanel has queued to send, as stored in its own database. */
    private static String queuedEvents() {
        File database = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        // Before Mixpanel writes anything there is no database file, so an empty string lets the
        // polling go on.
        if (!database.exists()) {
            return "";
        }
        StringBuilder events = new StringBuilder();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
            while (rows.moveToNext()) {
                events.append(rows.getString(0)).append('\n');
            }
        } catch (RuntimeException e) {
            return "";
        }
        return events.toString();
    }

    @Test
    public void eventsWithPropertiesAreQueuedForTheSignedInInstaller() {
        LoggedInUserModel user = new LoggedInUserModel();
        user.setPhoneNumber("+15550100001");
        user.setInstallerId(101);
        // The stored user must be in place before initialise, because the distinct id checked
        // below comes from this user.
        Parser.updateObject(user);
        Analytics analytics = new Analytics(RuntimeEnvironment.getApplication());
        analytics.initialise();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("SERIAL number", "CN12345681");
        analytics.mixpanelEvent("Barcode Verification Success", properties);
        // A null properties map is accepted and still queues the event.
        analytics.mixpanelEvent("Settings Icon Tapped", null);

        // The queue is written in the background, so the test polls until the later event shows up
        // before it reads both.
        await(() -> queuedEvents().contains("Settings Icon Tapped"));
        String events = queuedEvents();
        assertEquals(true, events.contains("\"event\":\"Barcode Verification Success\""));
        assertEquals(true, events.contains("\"SERIAL number\":\"CN12345681\""));
        // The distinct id is the installer id, 101, as a string, not the phone number.
        assertEquals("101", MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.mixpanel_token), false).getDistinctId());
    }
}
