/*
 * Exercises the barcode scanner screen from end to end. Each test reaches ScannerActivity from the
 * Harbor Downtown device list through its scan button and feeds a decoded barcode straight into
 * handleResult. It then checks the outcome in the dialog text, the Realm store and the scanner's
 * own fields. What happens depends on format and serial: a CODE_128 or CODE_39 serial is
 * registered, an unknown serial brings back the server's message, and a QR code shows a warning. A
 * denied camera leads to the app's settings screen, and one test sets mspId on the GlobalVariables
 * singleton before the scan button is pressed.
 */
package com.valrorio.installer.activities.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.DevicesModel;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Scan and register a device. */
public class ScannerTest extends AppTest {

    /**
     * Grants CAMERA on the application before the device list opens. It then clicks the list's
     * scan button and returns the activity that click started, taken through next, so callers get
     * a scanner that runs with the camera allowed.
     */
    private ScannerActivity openScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceListActivity devices = openHarborDowntown();
        devices.findViewById(R.id.scanDeviceButton).performClick();
        return next(devices, ScannerActivity.class);
    }

    /** The camera's part: the scanner reads this barcode. */
    private static void scan(ScannerActivity scanner, String text, BarcodeFormat format) {
        // No raw bytes and no result points are passed, because the checks rely only on the text
        // and the barcode format reaching handleResult.
        scanner.handleResult(new Result(text, null, null, format));
    }

    @Test
    public void scannedSerialIsRegisteredAndShownInTheSheet() {
        // Approximate location alone is enough to register.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScannerActivity scanner = openScanner();
        scan(scanner, "CN12345681", BarcodeFormat.CODE_128);
        // The two awaits set the order of the checks. The device row must exist in Realm, and the
        // dialog must reach its licensed state, before the exact sheet text is compared.
        await(() -> Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", "CN12345681").findFirst() != null);
        await(() -> dialogTexts().contains("Licensed"));
        // The failure message is the whole dialog text, so a mismatch shows what the sheet
        // actually held.
        assertTrue(dialogTexts(), dialogTexts().startsWith("CN12345681 | Device verified | 20:4c:03:00:00:04 | Licensed"));
        assertTrue(dialogTexts().contains("Access point | AP-515"));
        DevicesModel device = Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", "CN12345681").findFirst();
        // The new row is stored unapproved. The site's scanned count becomes 4: the 3 that
        // DeviceListTest counts for site 1, plus this device.
        assertFalse(device.isApproved());
        assertEquals(4, Realm.getDefaultInstance().where(SiteListModel.class).equalTo("siteId", 1).findFirst().getScannedCount());

        // Only the first valid serial counts.
        scan(scanner, "CN12345683", BarcodeFormat.CODE_39);
        // CN12345683 is itself a well-formed serial, yet serialNo still holds the first one
        // straight after handleResult, with no waiting.
        assertEquals("CN12345681", scanner.serialNo);
    }

    @Test
    public void mspArun001RegistersInOnePass() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceListActivity devices = openHarborDowntown();
        // The steps of openScanner are written out here so that mspId can be set after the list
        // opens and before the click that starts the scanner.
        GlobalVariables.getInstance().mspId = "ARUN001";
        devices.findViewById(R.id.scanDeviceButton).performClick();
        ScannerActivity scanner = next(devices, ScannerActivity.class);
        scan(scanner, "CN12345683", BarcodeFormat.CODE_128);
        // No probe and no 5 s wait before the registering call: the clock is not moved on here.
        long end = System.currentTimeMillis() + 10000;
        // The loop gives up after 10 000 ms of wall time, so the assertions below fail instead of
        // the test hanging. Thread.yield lets other threads run between idles of the main looper.
        while (!dialogTexts().contains("Connected") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // The sheet skipped the "Device verified" stage seen in the first test, and the row stored
        // for CN12345683 carries device status 5.
        assertFalse(dialogTexts().contains("Device verified"));
        assertEquals(5, Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", "CN12345683").findFirst().getDeviceStatus());
    }

    @Test
    public void unknownSerialShowsTheServersMessage() {
        ScannerActivity scanner = openScanner();
        scan(scanner, "CN99999999", BarcodeFormat.CODE_39);
        // The dialog shows the server's message, and no DevicesModel row is written for the
        // unknown serial.
        await(() -> dialogTexts().contains("Serial number CN99999999 is not in the inventory"));
        assertEquals(null, Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", "CN99999999").findFirst());
    }

    @Test
    public void otherBarcodesAndSerialsWarn() {
        ScannerActivity scanner = openScanner();
        // The same text registers as CODE_128 in the first test, so here the warning comes from
        // the QR_CODE format alone.
        scan(scanner, "CN12345681", BarcodeFormat.QR_CODE);
        TextView warning = scanner.findViewById(R.id.notifyTextView);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("This is not a valid serial number barcode", warning.getText().toString());
        // The serials accepted in these tests are ten characters long, CN followed by eight
        // digits. Both the lowercase, hyphenated "cn-1234" and the twelve-character CN1234567890
        // are refused.
        assertFalse(scanner.validateSerial("cn-1234"));
        assertFalse(scanner.validateSerial("CN1234567890"));
        // Neither the rejected barcode nor the validateSerial calls set serialNo.
        assertEquals(null, scanner.serialNo);
    }

    @Test
    public void deniedCameraShowsTheSettingsView() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DeviceListActivity devices = openHarborDowntown();
        devices.findViewById(R.id.scanDeviceButton).performClick();
        ScannerActivity scanner = next(devices, ScannerActivity.class);
        // CAMERA is denied before the list opens, and a denied result for request code 1 is then
        // delivered by hand. The settings button is looked up inside the scannerView frame.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        FrameLayout frame = scanner.findViewById(R.id.scannerView);
        frame.findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
