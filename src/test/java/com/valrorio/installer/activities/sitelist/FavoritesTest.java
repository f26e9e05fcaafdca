/*
 * Starring a site from its device list writes the flag in two places: the FAVORITES shared
 * preferences, under the site id as text, and the stored SiteListModel. The Favorites tab of
 * MainActivity then lists only that site and takes "Favorites" as the action bar title. Position 2
 * of the all-sites list opens Harbor Airport, which is site 2.
 */
package com.valrorio.installer.activities.sitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Favourite sites. */
public class FavoritesTest extends AppTest {

    @Test
    public void starredSiteIsStoredAndListedOnTheFavoritesTab() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        ListView all = SiteListTest.allSites(main);
        // The click is made only after all 4 sites have loaded, so position 2 points at the
        // intended site.
        await(() -> all.getAdapter().getCount() == 4);
        all.performItemClick(null, 2, 2);
        Intent siteIntent = shadowOf(main).getNextStartedActivity();
        DeviceListActivity site = Robolectric.buildActivity(DeviceListActivity.class, siteIntent).setup().get();

        shadowOf(site).clickMenuItem(R.id.favorites);
        // The preference key is the site id 2 written as a string.
        assertTrue(site.getSharedPreferences("FAVORITES", Context.MODE_PRIVATE).getBoolean("2", false));
        assertTrue(Realm.getDefaultInstance().where(SiteListModel.class).equalTo("siteId", 2).findFirst().getFavorite());

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_favorites);
        // Page index 2 is the Favorites tab's list.
        ListView list = SiteListTest.page(main, 2).listView;
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("0 | Harbor Airport | 50 Terminal Road | In progress"), rows(list));
        assertEquals("Favorites", main.getSupportActionBar().getTitle().toString());
    }
}
