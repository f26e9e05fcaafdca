/*
 * Renames a device from Harbor Downtown's device list. The edit control on a row opens the
 * AddNameFragment sheet tagged device_rename, which sends the name and shows the result. Without
 * configuration rights, a snackbar refuses and no sheet opens. The first test also checks that the
 * sheet still removes itself after the activity has saved its state and stopped.
 */
package com.valrorio.installer.activities.addname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.common.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Rename a device. */
public class RenameTest extends AppTest {

    /**
     * Builds the view for the given row and clicks its edit-name control; both tests use row 2.
     */
    private static void editName(DeviceListActivity devices, int row) {
        ListView list = devices.findViewById(R.id.scannedListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.editNameLayout).performClick();
    }

    @Test
    public void allowedRenameSendsTheNameAndShowsTheResult() {
        ActivityController<DeviceListActivity> screen =
                Robolectric.buildActivity(DeviceListActivity.class, openHarborDowntown().getIntent()).setup();
        DeviceListActivity devices = screen.get();
        editName(devices, 2);
        AddNameFragment[] sheet = new AddNameFragment[1];
        // The one-slot array lets the lambda keep the fragment it found; the wait also needs the
        // fragment's view, which exists only once the sheet is created.
        await(() -> (sheet[0] = (AddNameFragment) devices.getSupportFragmentManager().findFragmentByTag("device_rename")) != null
                && sheet[0].getView() != null);
        View view = sheet[0].getView();
        ((EditText) view.findViewById(R.id.deviceNameEditText)).setText("lobby-ap");
        view.findViewById(R.id.updateNameButton).performClick();
        TextView status = view.findViewById(R.id.renameStatusTextView);
        await(() -> status.getText().toString().equals("Device name updated"));
        // The user leaves the app before the sheet closes itself.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // The sheet must still be removed after the state was saved, when an ordinary fragment
        // transaction commit is not allowed.
        await(() -> devices.getSupportFragmentManager().findFragmentByTag("device_rename") == null);
    }

    @Test
    public void withoutConfigurationRightsTheSnackbarRefuses() {
        DeviceListActivity devices = openHarborDowntown();
        // Clearing the flag after the list is open makes the next tap be refused.
        GlobalVariables.getInstance().allowConfig = false;
        editName(devices, 2);
        await(() -> devices.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = devices.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Sorry, you do not have permissions to add/edit the device name", snackbar.getText().toString());
        // The refusal adds no rename sheet.
        assertNull(devices.getSupportFragmentManager().findFragmentByTag("device_rename"));
    }
}
