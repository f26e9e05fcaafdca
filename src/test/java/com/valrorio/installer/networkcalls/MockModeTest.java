/*
 * Runs sign-in, customer selection, the site list and the device list end to end with mockResponse
 * on, so every call is answered by the mock network. Because that network makes some calls fail,
 * each screen is opened through retrying, which rebuilds the screen until its content appears.
 * Each step takes the Intent that the previous screen started, so the screens must be passed
 * through in order.
 */
package com.valrorio.installer.networkcalls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrorio.installer.AppTest;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import io.realm.Realm;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every call answered from res/raw through NetworkOperationsMock. */
public class MockModeTest extends AppTest {

    /**
     * Retrofit's mock network fails a few percent of calls on purpose; a screen whose call failed
     * is opened again, as a user would.
     */
    private static <T extends Activity> T retrying(Supplier<T> open, Predicate<T> done) {
        // Each attempt opens a fresh activity and waits up to 8000 ms for done. A timeout on
        // attempts 1 to 3 is swallowed and the screen is opened again. A timeout on attempt 4 is
        // thrown, so a screen gets at most four tries.
        for (int attempt = 1; ; attempt++) {
            T activity = open.get();
            try {
                await(() -> done.test(activity), 8000);
                return activity;
            } catch (AssertionError timedOut) {
                if (attempt == 4) {
                    throw timedOut;
                }
            }
        }
    }

    /** The mock network takes up to 1.9 s an answer. */
    @Override
    protected long drainMillis() {
        // This leaves a margin over the 1.9 s that the slowest mock answer takes.
        return 2500;
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void signInCustomersSitesAndDevicesWorkOnTheMockFiles() {
        // Both flags go on the shared singleton before any activity exists, so that the first call
        // is already answered by the mock.
        GlobalVariables.getInstance().mockResponse = true;
        GlobalVariables.getInstance().singleCustomer = true;
        LoginActivity login = retrying(() -> {
            LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            View form = fragment(activity, SignInFragment.class).getView();
            type(form, R.id.signInPhoneEditText, "5550100001");
            // Clearing old dialogs means the done check only reacts to a dialog raised by this
            // attempt.
            ShadowAlertDialog.reset();
            form.findViewById(R.id.signInButton).performClick();
            return activity;
        }, activity -> {
            // If a list dialog is showing, its first item is picked so that the flow can continue.
            if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            }
            // The sign-in step counts as done once the OTP field holds six characters.
            return fragment(activity, SignInFragment.class).getView().<EditText>findViewById(R.id.signInOtpEditText).length() == 6;
        });
        View form = fragment(login, SignInFragment.class).getView();
        assertEquals("123456", form.<EditText>findViewById(R.id.signInOtpEditText).getText().toString());
        form.findViewById(R.id.signInButton).performClick();
        // The test waits until a signed-in user is stored, or until the button is enabled again,
        // which means the call ended without a sign-in. In the second case the button is pressed
        // once more.
        await(() -> Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst() != null
                || form.findViewById(R.id.signInButton).isEnabled());
        if (Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst() == null) {
            form.findViewById(R.id.signInButton).performClick();
        }
        CustomerSelectionActivity first = next(login, CustomerSelectionActivity.class);
        assertEquals("C100", Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst().getCustomerId());

        // The customer list is rebuilt from the first screen's Intent until the call returns both
        // customers.
        CustomerSelectionActivity customers = retrying(
                () -> Robolectric.buildActivity(CustomerSelectionActivity.class, first.getIntent()).setup().get(),
                activity -> list(activity, R.id.customerListView).getAdapter().getCount() == 2);
        assertEquals("Other Customer | Harbor Hotels", rows(list(customers, R.id.customerListView)).get(1));
        // Position 1 is the Harbor Hotels row that was checked just above.
        list(customers, R.id.customerListView).performItemClick(null, 1, 1);
        Intent sites = next(customers, MainActivity.class).getIntent();

        MainActivity main = retrying(() -> Robolectric.buildActivity(MainActivity.class, sites).setup().get(),
                activity -> activity.findViewById(R.id.listView) != null
                        && list(activity, R.id.listView).getAdapter().getCount() == 4);
        // Position 1 is the first row after the top row at position 0.
        list(main, R.id.listView).performItemClick(null, 1, 1);
        Intent site = next(main, DeviceListActivity.class).getIntent();

        DeviceListActivity devices = retrying(() -> Robolectric.buildActivity(DeviceListActivity.class, site).setup().get(),
                activity -> list(activity, R.id.scannedListView).getAdapter().getCount() == 3);
        // Row 1 of the device list carries the site's progress status and the number of devices
        // that need approval.
        assertEquals("In progress | 1 device requires approval", rows(list(devices, R.id.scannedListView)).get(1));
    }
}
