/*
 * Submitting "airport" in the action bar search narrows the all-sites page from 4 entries to the
 * one Harbor Airport row. Collapsing the search brings all 4 back. A search collapsed right after
 * it is submitted is also checked: once the refresh spinner stops, all 4 entries remain.
 */
package com.valrorio.installer.activities.sitelist;

import static org.junit.Assert.assertEquals;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;

import java.util.Arrays;

import org.junit.Test;

/** Site search from the action bar. */
public class SearchTest extends AppTest {

    @Test
    public void submittedNameFiltersTheListAndCollapsingRestoresIt() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        ListView list = SiteListTest.allSites(main);
        await(() -> list.getAdapter().getCount() == 4);

        MenuItem search = actionBarMenu(main).findItem(R.id.top_bar_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("airport", true);
        ListFragment all = SiteListTest.page(main, 0);
        // Waits for both the single result and the spinner to stop, so the rows are read only
        // after the search has finished.
        await(() -> list.getAdapter().getCount() == 1 && !all.swipeRefresh.isRefreshing());
        assertEquals(Arrays.asList("0 | Harbor Airport | 50 Terminal Road | In progress"), rows(list));

        search.collapseActionView();
        await(() -> list.getAdapter().getCount() == 4);
        // The restored list starts again with the Action required summary.
        assertEquals("Action required | 1 device requires replacement | Belongs to Harbor Downtown", rows(list).get(0));

        // A search closed before its answer arrives leaves the whole list.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("airport", true);
        search.collapseActionView();
        // Waiting for the spinner to stop lets the late search answer arrive before the count is
        // checked.
        await(() -> !all.swipeRefresh.isRefreshing());
        assertEquals(4, list.getAdapter().getCount());
    }
}
