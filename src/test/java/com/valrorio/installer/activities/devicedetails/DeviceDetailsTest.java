/*
 * Drives the details screen of CN12345678. It checks the shown fields, then checks that a comment
 * typed in a dialog and a photo from the camera or the gallery reach the stored DevicesModel. It
 * also checks that the photo opens full screen and can be removed. Camera and gallery results go
 * in by calling onActivityResult directly, with request codes 10 and 5, and each step waits by
 * polling the Realm row through stored. The awaits treat the text "null" in installedImage as "no
 * image".
 */
package com.valrorio.installer.activities.devicedetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.activities.fullscreenimage.FullscreenImageActivity;
import com.valrorio.installer.realmobject.DevicesModel;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Device details, comments and photo. */
public class DeviceDetailsTest extends AppTest {

    /**
     * Reads the row afresh from the default Realm on each call, so a polling await sees writes
     * made since the last call. findFirst gives null when no serial matches.
     */
    private static DevicesModel stored(String serial) {
        return Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", serial).findFirst();
    }

    @Test
    public void detailsShowAndCommentAndPhotoAreSent() {
        DeviceListActivity devices = openHarborDowntown();
        ListView list = devices.findViewById(R.id.scannedListView);
        // Position 2 is the Others row holding CN12345678. The list shows the Action required row
        // at 0 and the In progress summary at 1, as DeviceListTest asserts.
        list.performItemClick(null, 2, 2);
        DeviceDetailsActivityMain details = next(devices, DeviceDetailsActivityMain.class);
        assertEquals("CN12345678", text(details, R.id.serialNumberTextView));
        assertEquals("20:4c:03:00:00:01", text(details, R.id.macAddressTextView));
        // "--" fills a field that has no value, here both the device name and the comments.
        assertEquals("--", text(details, R.id.deviceNameTextView));
        assertEquals("Connected", text(details, R.id.statusTextView));
        assertEquals("The device is connected.", text(details, R.id.reasonTextView));
        assertEquals("--", text(details, R.id.commentsTextView));

        // The comment is committed by dismissing the dialog. The test then waits until the stored
        // row carries it, and checks that the comments field shows it too.
        details.findViewById(R.id.commentsTextView).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.commentsEditText).setText("Mounted above the door");
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> stored("CN12345678").getComments().equals("Mounted above the door"));
        assertEquals("Mounted above the door", text(details, R.id.commentsTextView));

        // The camera's part: it hands back a picture.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The camera result is handed in as a bitmap in the "data" extra, under request code 10.
        details.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(() -> !stored("CN12345678").getInstalledImage().equals("null"));
        // Storing the image leaves the comment saved earlier in place.
        assertEquals("Mounted above the door", stored("CN12345678").getComments());

        details.findViewById(R.id.deviceImageView).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), full.getComponent().getClassName());
        // The intent that the image click started is replayed into a real FullscreenImageActivity.
        FullscreenImageActivity fullscreen = org.robolectric.Robolectric.buildActivity(FullscreenImageActivity.class, full).setup().get();
        Bitmap shown = ((BitmapDrawable) fullscreen.<ImageView>findViewById(R.id.fullscreenImageView).getDrawable()).getBitmap();
        // The photo was 40 by 30, but the bitmap in the full-screen view has 500 pixels on its
        // longer side.
        assertEquals(500, Math.max(shown.getWidth(), shown.getHeight()));

        // The camera button opens a chooser dialog, and its remove option brings the stored image
        // back to "null".
        details.findViewById(R.id.cameraFAB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeLayout).performClick();
        await(() -> stored("CN12345678").getInstalledImage().equals("null"));
    }

    @Test
    public void photoFromTheGalleryIsSent() {
        DeviceListActivity devices = openHarborDowntown();
        devices.<ListView>findViewById(R.id.scannedListView).performItemClick(null, 2, 2);
        DeviceDetailsActivityMain details = next(devices, DeviceDetailsActivityMain.class);
        details.findViewById(R.id.cameraFAB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
        Intent pick = shadowOf(details).getNextStartedActivity();
        // The gallery option starts ACTION_PICK on the external images collection.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The gallery's part: it hands back a picture's address.
        Bitmap photo = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The PNG bytes of a 30-by-60 bitmap are registered at the picked URI on the shadow
        // content resolver, so reading that URI returns the image. Request code 5 carries the
        // gallery result.
        shadowOf(details.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        details.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> !stored("CN12345678").getInstalledImage().equals("null"));
    }
}
