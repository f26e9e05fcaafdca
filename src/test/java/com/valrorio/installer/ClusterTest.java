/*
 * Drives the login screen for a phone number that two clusters know. It checks that the cluster
 * dialog lists both clusters and that the answer is cached in shared preferences. It also checks
 * that the dialog's neutral button asks the clusters again. Picking the second entry switches the
 * global server address, and the sign-in code then fills the form.
 */
package com.valrorio.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.common.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cluster choice. */
public class ClusterTest extends AppTest {

    @Test
    public void numberOnTwoClustersChoosesInTheDialogAndCanAskAgain() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = requestSignInCode(login, "5550100002");
        // The cluster lookup answers asynchronously, so the test waits for the dialog to appear
        // instead of reading it at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose your cluster", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"North America", "Europe"}, shadowOf(dialog).getItems());
        // The cache is keyed by the number in +1 form and holds the indices of the clusters that
        // know it, here both.
        assertEquals("[0, 1]", login.getSharedPreferences("CLUSTER_INFO_UPDATED", Context.MODE_PRIVATE)
                .getString("+15550100002", null));

        // "Unable to find my cluster" asks every cluster again instead of the cache.
        ShadowAlertDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Because the dialog record was reset before the click, this wait passes only for the
        // newly shown dialog, not the dismissed one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("localhost:18444", GlobalVariables.getInstance().server_url);
        EditText code = form.findViewById(R.id.signInOtpEditText);
        // Six characters in the code field means the code sent by the chosen cluster has arrived.
        await(() -> code.length() == 6);
    }
}
