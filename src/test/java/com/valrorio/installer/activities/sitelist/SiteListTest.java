/*
 * Tests the site list that MainActivity shows for one customer: the first site page's rows, the
 * site total saved in the SITES_INFO preferences, tapping a row to open DeviceListActivity, and
 * asking for more sites when the list is scrolled to the end. The two static helpers find a page
 * fragment by its position, and other tests in the package can reuse them.
 */
package com.valrorio.installer.activities.sitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;

import java.util.Arrays;

import org.junit.Test;

/** The site list of the chosen customer. */
public class SiteListTest extends AppTest {

    /**
     * Looks through the fragments now added to the activity for the ListFragment whose position
     * field matches. If there is none, it throws an AssertionError so that the test fails with the
     * page number.
     */
    static ListFragment page(MainActivity main, int position) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListFragment && ((ListFragment) fragment).position == position) {
                return (ListFragment) fragment;
            }
        }
        throw new AssertionError("No page " + position);
    }

    static ListView allSites(MainActivity main) {
        // Page 0 is the page that lists every site.
        return page(main, 0).listView;
    }

    @Test
    public void sitesShowCountsAndStatusWithActionRequiredFirstAndOpenTheirDevices() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        ListView list = allSites(main);
        // Four rows are expected: one action-required row at the top, then the three site rows.
        // The first site row also carries the "Sites | 3" heading.
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList(
                "Action required | 1 device requires replacement | Belongs to Harbor Downtown",
                "Sites | 3 | Harbor Downtown | 1 Pier Street | In progress",
                "0 | Harbor Airport | 50 Terminal Road | In progress",
                "0 | Harbor Old Town | 9 Mill Lane | Completed"), rows(list));
        assertEquals(3, main.getSharedPreferences("SITES_INFO", 0).getInt("TOTAL_SITES", 0));

        // Position 0 is the action-required row. Tapping it opens the devices of the site it
        // belongs to, Harbor Downtown, which is SiteId 1 with its notes.
        list.performItemClick(null, 0, 0);
        Intent device = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(1, device.getIntExtra("SiteId", 0));
        assertEquals(3, device.getIntExtra("TotalCount", 0));
        assertEquals("Ask for the front desk manager.", device.getStringExtra("SiteNotes"));
    }

    @Test
    public void customerWithoutSitesShowsNoSitesHeader() {
        MainActivity main = openSites("5550100004", "Quiet Library");
        ListView list = allSites(main);
        // A customer with no sites may leave the adapter empty, so the test waits for the header
        // view instead.
        await(() -> list.getHeaderViewsCount() == 1);
        assertEquals(Arrays.asList("No sites found"), rows(list));
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageOnlyWhileSitesAreMissing() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        ListView list = allSites(main);
        await(() -> list.getAdapter().getCount() == 4);
        SharedPreferences info = main.getSharedPreferences("SITES_INFO", Context.MODE_PRIVATE);
        assertEquals(0, info.getInt("OFFSET_SITES", -1));

        // All 3 sites are stored: the end of the list asks for nothing.
        scrollToEnd(list);
        // A spinner that is not refreshing shows that no request was made.
        assertEquals(false, page(main, 0).swipeRefresh.isRefreshing());

        // With TOTAL_SITES raised to 150 and only 3 sites stored, sites are now missing. Scrolling
        // to the end then asks for the next page, and OFFSET_SITES moves from 0 to 100. The row
        // count staying at 4 shows that the answer added no rows.
        info.edit().putInt("TOTAL_SITES", 150).commit();
        scrollToEnd(list);
        await(() -> info.getInt("OFFSET_SITES", -1) == 100 && !page(main, 0).swipeRefresh.isRefreshing());
        assertEquals(4, list.getAdapter().getCount());
    }
}
