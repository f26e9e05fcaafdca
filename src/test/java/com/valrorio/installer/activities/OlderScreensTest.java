/*
 * Signs in through openHarborDowntown, then opens older screens directly by intent and checks that
 * each one still works. The old site list has a location-permission gate and a no-sites header,
 * and the device details take a gallery photo that is stored and shown square. The rename screen
 * filters names and sends them, and the device adapter adds Me and Others headers. Results are
 * read back from Realm, from the view tree or from InstallManagerServer.
 */
package com.valrorio.installer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.addname.AddNameActivity;
import com.valrorio.installer.activities.devicedetails.DeviceDetailsActivity;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.activities.devicelist.DeviceListArrayAdapter;
import com.valrorio.installer.activities.devicelist.ScannedListDataSet;
import com.valrorio.installer.activities.sitelist.MainActivityOld;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.DevicesModel;

import installmanager.InstallManagerServer;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older screens still open from an explicit intent and do their work. */
public class OlderScreensTest extends AppTest {

    /**
     * Returns the first stored device with that serial, or null when Realm holds none.
     */
    private static DevicesModel stored(String serial) {
        return Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", serial).findFirst();
    }

    @Test
    public void oldSiteListShowsTheSitesBehindTheLocationGate() {
        openHarborDowntown();
        MainActivityOld old = Robolectric.setupActivity(MainActivityOld.class);
        ListView list = old.findViewById(R.id.siteDetailsListView);
        // With location permission granted, the gate layout is hidden and each row joins the
        // count, name, address and status of a site.
        assertEquals(View.GONE, old.findViewById(R.id.permissionLayout).getVisibility());
        assertEquals(Arrays.asList("3 | Harbor Downtown | 1 Pier Street | In progress",
                "0 | Harbor Airport | 50 Terminal Road | In progress",
                "0 | Harbor Old Town | 9 Mill Lane | In progress"), rows(list));
        // Tapping a site starts the device list.
        list.performItemClick(null, 0, 0);
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(old).getNextStartedActivity().getComponent().getClassName());

        // After the coarse location permission is denied, a fresh screen shows the gate instead of
        // the list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivityOld denied = Robolectric.setupActivity(MainActivityOld.class);
        assertEquals(View.VISIBLE, denied.findViewById(R.id.permissionLayout).getVisibility());
    }

    @Test
    public void oldSiteListTakesAwayTheNoSitesHeaderItShowed() {
        openHarborDowntown();
        // A customer id with no sites makes the refresh show the no-sites header.
        GlobalVariables.getInstance().customerId = "C999";
        ActivityController<MainActivityOld> screen =
                Robolectric.buildActivity(MainActivityOld.class, new Intent().putExtra("refresh", true)).setup();
        ListView list = screen.get().findViewById(R.id.siteDetailsListView);
        await(() -> list.getHeaderViewsCount() == 1);
        // After a full restart the header it added must be gone, leaving zero rather than a second
        // one.
        screen.pause().stop().restart().start().resume();
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void oldDetailsShowTheDeviceAndSendAPhotoFromTheGallery() {
        // Picasso is set up through its provider, so the provider is registered before the image
        // is loaded.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valrorio.installer.com.squareup.picasso");
        openHarborDowntown();
        Intent intent = new Intent().putExtra("SerialNumber", "CN12345678").putExtra("SiteId", 1).putExtra("DeviceId", 1);
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
        assertEquals("Connected", ((TextView) details.findViewById(R.id.statusTextView)).getText().toString());
        details.findViewById(R.id.cameraFAB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
        // Choosing the gallery starts a picker for the MediaStore external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(details).getNextStartedActivity().getData());

        // A 30 by 60 image, encoded as PNG, is served by the shadow content resolver as the picked
        // gallery file.
        Bitmap photo = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery.example/images/8");
        shadowOf(details.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Feeds the picked URI back as the activity result the gallery would return.
        details.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(picked));
        // The stored image field reads as the string "null" until the uploaded photo is saved.
        await(() -> !stored("CN12345678").getInstalledImage().equals("null"));

        ImageView image = details.findViewById(R.id.deviceImageView);
        // The shown bitmap is 30 by 30, so the 30 by 60 photo is displayed as a square.
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 30);
    }

    @Test
    public void oldRenameFiltersTheNameAndSendsItOnDone() {
        openHarborDowntown();
        Intent intent = new Intent().putExtra("serial", "CN12345678").putExtra("device_type", 1);
        AddNameActivity rename = Robolectric.buildActivity(AddNameActivity.class, intent).setup().get();
        EditText name = rename.findViewById(R.id.deviceNameEditText);
        name.setText("lobby ap!");
        // Characters are filtered as they are typed: "lobby ap!" loses its space and "!" and
        // becomes "lobbyap".
        assertEquals("lobbyap", name.getText().toString());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done disables the field while the name is sent; the test then waits for the server's
        // record and for the screen to finish.
        assertFalse(name.isEnabled());
        await(() -> "lobbyap".equals(deviceName("CN12345678")));
        await(rename::isFinishing);
    }

    /**
     * Reads the device record from the server; a JSON null name gives null.
     */
    private static String deviceName(String serial) {
        JsonObject device = InstallManagerServer.device(18443, serial);
        return device.get("name").isJsonNull() ? null : device.get("name").getAsString();
    }

    @Test
    public void oldDeviceRowsHaveMeAndOthersHeaders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valrorio.installer.com.squareup.picasso");
        DeviceListActivity devices = openHarborDowntown();
        List<ScannedListDataSet> rows = new ArrayList<>();
        // Installers 101, 101 and 103: the expected rows show Me on the first row of 101, no
        // header on its second row and Others on the row of 103.
        for (int installer : new int[]{101, 101, 103}) {
            ScannedListDataSet row = new ScannedListDataSet();
            row.setInstallerId(installer);
            // The serial and MAC endings come from the list size, giving 0, 1 and 2 in turn.
            row.setDeviceSerial("CN1234567" + rows.size());
            row.setDeviceMAC("20:4c:03:00:00:0" + rows.size());
            // The model is the string "null", which the rows show as is.
            row.setDeviceModel("null");
            row.setConnectionProgress(5);
            rows.add(row);
        }
        ListView list = new ListView(devices);
        list.setAdapter(new DeviceListArrayAdapter(devices, rows));
        assertEquals(Arrays.asList(
                "Me | null | CN12345670 | 20:4c:03:00:00:00 | Verified | Licensed | Connected",
                "null | CN12345671 | 20:4c:03:00:00:01 | Verified | Licensed | Connected",
                "Others | null | CN12345672 | 20:4c:03:00:00:02 | Verified | Licensed | Connected"),
                AppTest.rows(list));
    }
}
