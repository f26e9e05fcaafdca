/*
 * Covers the approval screen. From Harbor Downtown's device list, a row opens ApproveActivity
 * listing the unapproved serials. Requesting approval disables the button and shows that approval
 * is pending, and a reopened list hides its scan button. Opened directly with ApprovalStatus 3,
 * the screen shows the rejection view; with no sign-in, the request fails with a toast and the
 * button stays enabled.
 */
package com.valrorio.installer.activities.approvedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Approve devices. */
public class ApproveTest extends AppTest {

    @Test
    public void unapprovedSerialsAreRequestedAndThenPending() {
        DeviceListActivity devices = openHarborDowntown();
        // Row 1 of the device list opens the approval screen.
        devices.<ListView>findViewById(R.id.scannedListView).performItemClick(null, 1, 1);
        ApproveActivity approve = next(devices, ApproveActivity.class);
        assertEquals(Arrays.asList("CN12345680"), rows(approve.findViewById(R.id.approvalListView)));
        // A fresh review shows no rejection view and lets the user send the request.
        assertEquals(View.GONE, approve.findViewById(R.id.rejectionView).getVisibility());
        assertTrue(approve.findViewById(R.id.approvalButton).isEnabled());

        approve.findViewById(R.id.approvalButton).performClick();
        // The button turns off once the request has gone through.
        await(() -> !approve.findViewById(R.id.approvalButton).isEnabled());
        assertEquals("Approval is pending", ((TextView) approve.findViewById(R.id.approvalStatusTextView)).getText().toString());

        // Back in the list, the pending review hides the scan button.
        DeviceListActivity back = Robolectric.buildActivity(DeviceListActivity.class, devices.getIntent()).setup().get();
        FloatingActionButton scan = back.findViewById(R.id.scanDeviceButton);
        // isOrWillBeHidden also counts a hide animation still running, so the wait need not
        // outlast it.
        await(scan::isOrWillBeHidden);
    }

    @Test
    public void rejectedReviewShowsTheRejection() {
        Intent intent = new Intent().putExtra("SiteId", 2).putExtra("ApprovalStatus", 3);
        ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class, intent).setup().get();
        // Status 3 in the intent makes the rejection view visible and the status text non-empty.
        assertEquals(View.VISIBLE, approve.findViewById(R.id.rejectionView).getVisibility());
        assertTrue(approve.findViewById(R.id.approvalButton).isEnabled());
        assertFalse(((TextView) approve.findViewById(R.id.approvalStatusTextView)).getText().toString().isEmpty());

        // Without a sign-in the server refuses the request, and the user is told.
        approve.findViewById(R.id.approvalButton).performClick();
        // The toast must match the app's error_server string.
        await(() -> approve.getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
        // A failed request leaves the button enabled.
        assertTrue(approve.findViewById(R.id.approvalButton).isEnabled());
    }
}
