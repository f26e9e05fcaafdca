/*
 * Walks the replacement of CN12345679, the Action required row at position 0 of the Harbor
 * Downtown list. The replace screen shows the requested state, and its replace button starts
 * ScannerActivity for a result. The scanned CN12345681 then goes to ReplaceConfirmActivity, and
 * confirming moves the status to "Replacement initiated". Activity results are passed back by hand
 * through receiveResult, and later replace screens are rebuilt from the same intent to read the
 * status again. A second test confirms with an unknown new serial and checks that the button is
 * disabled during the call and enabled again afterwards.
 */
package com.valrorio.installer.activities.replacedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.barcodescanner.ScannerActivity;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.realmobject.DevicesModel;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Replace a device. */
public class ReplaceTest extends AppTest {

    @Test
    public void verifiedDeviceIsReplacedByTheScannedOne() {
        DeviceListActivity devices = openHarborDowntown();
        // Position 0 is the Action required row for CN12345679.
        devices.<ListView>findViewById(R.id.scannedListView).performItemClick(null, 0, 0);
        ReplaceActivity replace = next(devices, ReplaceActivity.class);
        await(() -> text(replace, R.id.replacementTextView).equals("Replacement requested"));
        assertEquals("CN12345679", text(replace, R.id.replaceSerialTextView));
        // The status answer names the site; it has no new serial before a replacement starts.
        await(() -> text(replace, R.id.replaceSiteTextView).equals("Harbor Downtown"));
        // The new-serial field is empty because no replacement has started.
        assertEquals("", text(replace, R.id.replaceNewSerialTextView));

        replace.findViewById(R.id.replaceButton).performClick();
        Intent[] scan = new Intent[1];
        // Drains the whole queue of intents started for a result and keeps the one aimed at
        // ScannerActivity. scan is a one-element array because the lambda can only write through
        // an effectively final holder.
        await(() -> {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(replace).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() != null
                        && started.intent.getComponent().getClassName().equals(ScannerActivity.class.getName())) {
                    scan[0] = started.intent;
                }
            }
            return scan[0] != null;
        });
        // The ReturnCode extra tells the scanner to hand its serial back, not to register it.
        assertEquals(true, scan[0].getBooleanExtra("ReturnCode", false));
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan[0]).setup().get();
        scanner.handleResult(new Result("CN12345681", null, null, BarcodeFormat.CODE_128));
        await(scanner::isFinishing);
        // The scanner's result code and intent are fed to the replace screen under the intent that
        // started the scanner.
        shadowOf(replace).receiveResult(scan[0], shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        ReplaceConfirmActivity confirm = next(replace, ReplaceConfirmActivity.class);
        // The confirm screen pairs the old serial, the scanned one and the model.
        assertEquals("CN12345679", text(confirm, R.id.serialsTextView));
        assertEquals("CN12345681", text(confirm, R.id.newSerialTextView));
        assertEquals("AP-505", text(confirm, R.id.modelTextView));
        confirm.findViewById(R.id.confirmReplaceButton).performClick();
        await(confirm::isFinishing);

        // Back on the replace screen, each return refreshes the status as the replacement goes on.
        ReplaceActivity back = Robolectric.buildActivity(ReplaceActivity.class, replace.getIntent()).setup().get();
        // A fresh screen built from the same intent shows the initiated state, the new serial and
        // the configuration section.
        await(() -> text(back, R.id.replacementTextView).equals("Replacement initiated"));
        assertEquals("CN12345681", text(back, R.id.replaceNewSerialTextView));
        assertEquals(android.view.View.VISIBLE, back.findViewById(R.id.configParentView).getVisibility());
        ReplaceActivity later = Robolectric.buildActivity(ReplaceActivity.class, replace.getIntent()).setup().get();
        // A further screen reports the group as "default".
        await(() -> text(later, R.id.replaceGroupTextView).equals("default"));
    }

    @Test
    public void refusedReplacementLetsTheUserTryAgain() {
        openHarborDowntown();
        // The Details extra is JSON carrying the model and the stored row's id as replacement_id.
        // The list is opened first so that this row exists in Realm.
        int id = Realm.getDefaultInstance().where(DevicesModel.class).equalTo("serialNumber", "CN12345679").findFirst().getId();
        Intent intent = new Intent().putExtra("SerialNumber", "CN12345679").putExtra("NewSerialNumber", "CN99999999")
                .putExtra("Details", "{\"model\":\"AP-505\",\"replacement_id\":" + id + "}");
        ReplaceConfirmActivity confirm = Robolectric.buildActivity(ReplaceConfirmActivity.class, intent).setup().get();
        View button = confirm.findViewById(R.id.confirmReplaceButton);
        button.performClick();
        // The button is disabled while the request runs. It is enabled again after the refusal,
        // and the screen stays open.
        assertFalse(button.isEnabled());
        await(button::isEnabled);
        assertFalse(confirm.isFinishing());
    }
}
