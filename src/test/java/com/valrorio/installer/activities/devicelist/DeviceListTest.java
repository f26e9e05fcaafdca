/*
 * Checks the device list of the Harbor Downtown site. It covers the scanned, connected and
 * not-connected counters, the sectioned rows and how the connected tab filters them, the info
 * dialog, and the empty view of a site that has no devices. It also covers deleting a device
 * selected by long press, including a second, stale screen whose delete the server refuses, and
 * the back button's handling of a selection. The selection is shared through
 * GlobalVariables.itemPosition, which a long press sets to the row's position and which deletion
 * or back resets to -1.
 */
package com.valrorio.installer.activities.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The device list of a site, and deleting a device. */
public class DeviceListTest extends AppTest {

    @Test
    public void devicesAreCountedSectionedAndFilteredByTab() {
        DeviceListActivity devices = openHarborDowntown();
        ListView list = devices.findViewById(R.id.scannedListView);
        // The counters agree, 3 = 1 connected + 2 not connected.
        assertEquals("3", text(devices, R.id.scannedCount));
        assertEquals("1", text(devices, R.id.connectedCount));
        assertEquals("2", text(devices, R.id.notConnectedCount));
        // Three devices are counted but only two serials are listed; the In progress entry sums up
        // the one device that requires approval.
        assertEquals(Arrays.asList(
                "Action required | Replace device | --\t\t\t\t\t\t | CN12345679 | 20:4c:03:00:00:02 | AP-505 | Verified | Licensed | Not connected",
                "In progress | 1 device requires approval",
                "Others | Add device name | CN12345678 | 20:4c:03:00:00:01 | AP-505 | Verified | Licensed | Connected"),
                rows(list));

        // The connected tab drops the Action required section but keeps the In progress summary
        // and the connected device.
        devices.tabLabelOnClick(devices.findViewById(R.id.connectedTab));
        assertEquals(Arrays.asList(
                "In progress | 1 device requires approval",
                "Others | Add device name | CN12345678 | 20:4c:03:00:00:01 | AP-505 | Verified | Licensed | Connected"),
                rows(list));
        // Every device of the site is stored, so the end of a filtered tab asks for no more.
        scrollToEnd(list);
        // The refresh spinner stays off after the end of the filtered list is reached.
        assertFalse(devices.<SwipeRefreshLayout>findViewById(R.id.scannedPulledRefresh).isRefreshing());

        shadowOf(devices).clickMenuItem(R.id.info);
        // The info item shows the site's notes.
        assertTrue(dialogTexts().contains("Ask for the front desk manager."));
    }

    @Test
    public void siteWithoutDevicesShowsTheEmptyView() throws InterruptedException {
        Intent intent = new Intent().putExtra("SiteId", 2).putExtra("SiteName", "Harbor Airport")
                .putExtra("SiteNotes", "null").putExtra("IsCompleted", true);
        openHarborDowntown().finish();
        // Site 2 is opened by building the list from an intent that carries SiteId, SiteName,
        // SiteNotes as the text "null", and IsCompleted.
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        ListView list = devices.findViewById(R.id.scannedListView);
        // The empty message arrives as the list's single header view, so the test waits for that
        // header before reading the rows.
        await(() -> list.getHeaderViewsCount() == 1);
        assertEquals(Arrays.asList("No devices scanned yet"), rows(list));
        shadowOf(devices).clickMenuItem(R.id.info);
        // The SiteNotes value "null" is shown as "This site has no notes".
        assertTrue(dialogTexts().contains("This site has no notes"));
        // A completed site keeps the scan button hidden whatever its review status.
        deliverPendingAnswers();
        // isOrWillBeHidden also counts a hide animation that is still running.
        assertTrue(devices.<FloatingActionButton>findViewById(R.id.scanDeviceButton).isOrWillBeHidden());
    }

    @Test
    public void longPressedDeviceIsDeletedOnTheServer() {
        DeviceListActivity devices = openHarborDowntown();
        // A second screen for the same site, built from the same intent before the deletion, is
        // kept to delete the same device again later.
        DeviceListActivity before = Robolectric.buildActivity(DeviceListActivity.class, devices.getIntent()).setup().get();
        ListView list = devices.findViewById(R.id.scannedListView);
        // A long press on position 2 selects CN12345678 and stores 2 as the selection.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertEquals(2, GlobalVariables.getInstance().itemPosition);
        Menu menu = actionBarMenu(devices);
        // While a row is selected, the action bar shows delete and hides favorites.
        assertTrue(menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.favorites).isVisible());

        shadowOf(devices).clickMenuItem(R.id.delete);
        // After the delete, the counter drops from 3 to 2, the adapter holds 2 entries, the
        // selection is cleared and the stored scannedCount is 2.
        await(() -> text(devices, R.id.scannedCount).equals("2"));
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(-1, GlobalVariables.getInstance().itemPosition);
        assertEquals(2, Realm.getDefaultInstance().where(SiteListModel.class).equalTo("siteId", 1).findFirst().getScannedCount());

        // A screen opened before deletes the same device again: the server refuses, the spinner stops.
        ListView stale = before.findViewById(R.id.scannedListView);
        // The stale screen's menu is built before its long press, just as the fresh screen's was.
        actionBarMenu(before);
        stale.getOnItemLongClickListener().onItemLongClick(stale, null, 2, 2);
        shadowOf(before).clickMenuItem(R.id.delete);
        SwipeRefreshLayout spinner = before.findViewById(R.id.scannedPulledRefresh);
        // The spinner turns on at once when delete is clicked, and it must stop after the server
        // refuses.
        assertTrue(spinner.isRefreshing());
        await(() -> !spinner.isRefreshing());
    }

    @Test
    public void backClearsASelectionBeforeLeaving() {
        DeviceListActivity devices = openHarborDowntown();
        ListView list = devices.findViewById(R.id.scannedListView);
        // A long press on position 0 makes a selection for the back button to clear.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The first back only clears the selection and keeps the screen, and the second back
        // finishes it.
        devices.onBackPressed();
        assertEquals(-1, GlobalVariables.getInstance().itemPosition);
        assertFalse(devices.isFinishing());
        devices.onBackPressed();
        assertTrue(devices.isFinishing());
    }
}
