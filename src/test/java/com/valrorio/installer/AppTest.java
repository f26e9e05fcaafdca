package com.valrorio.installer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.common.GlobalVariables;

import installmanager.InstallManagerServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric against the install-manager stand-in, started once and reset to
 * its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        hostRetrofitOnMainThread();
        InstallManagerServer.start();
        InstallManagerServer.reset();
        GlobalVariables globals = GlobalVariables.getInstance();
        globals.mockResponse = false;
        globals.itemPosition = -1;
        globals.usersOTP = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Lets the answers still on their way reach this test's screens, so that none arrives in the
     * next test, whose app no longer has their data.
     */
    @After
    public void deliverPendingAnswers() throws InterruptedException {
        long end = System.currentTimeMillis() + drainMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected long drainMillis() {
        return 1000;
    }

    /**
     * The host's part: on a device (Dalvik) Retrofit hands its callbacks to the main thread, as the
     * app expects. Retrofit decides that once, from java.vm.name, when it first loads.
     */
    public static void hostRetrofitOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs the main looper until the condition holds, as the app's callbacks arrive; its clock
     * moves 100 ms a turn, so that delayed work comes due.
     */
    public static void await(BooleanSupplier condition) {
        await(condition, 15000);
    }

    public static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting");
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Asks for a one-time code on the sign-in tab; returns the tab's view. */
    public static View requestSignInCode(LoginActivity login, String phoneNumber) {
        View form = fragment(login, SignInFragment.class).getView();
        type(form, R.id.signInPhoneEditText, phoneNumber);
        form.findViewById(R.id.signInButton).performClick();
        return form;
    }

    /** Signs in through the sign-in tab; a number known to several clusters takes the first. */
    public static CustomerSelectionActivity signIn(String phoneNumber) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = requestSignInCode(login, phoneNumber);
        EditText code = form.findViewById(R.id.signInOtpEditText);
        await(() -> code.length() == 6 || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (code.length() != 6) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            await(() -> code.length() == 6);
        }
        form.findViewById(R.id.signInButton).performClick();
        return next(login, CustomerSelectionActivity.class);
    }

    /** Signs in and chooses the customer of that name: the site list opens. */
    public static MainActivity openSites(String phoneNumber, String customerName) {
        CustomerSelectionActivity customers = signIn(phoneNumber);
        ListView list = customers.findViewById(R.id.customerListView);
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.customerTextView);
                if (name.getText().toString().equals(customerName)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(null, row[0], row[0]);
        return next(customers, MainActivity.class);
    }

    /** Signs in as Ana, chooses Harbor Hotels and opens the site Harbor Downtown. */
    public static DeviceListActivity openHarborDowntown() {
        MainActivity main = openSites("5550100001", "Harbor Hotels");
        ListView sites = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().findViewById(R.id.listView) != null) {
                sites = fragment.getView().findViewById(R.id.listView);
                break;
            }
        }
        ListView list = sites;
        await(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        DeviceListActivity devices = next(main, DeviceListActivity.class);
        ListView rows = devices.findViewById(R.id.scannedListView);
        await(() -> rows.getAdapter().getCount() == 3);
        return devices;
    }

    /** The texts the latest dialog shows, joined by " | ". */
    public static String dialogTexts() {
        return String.join(" | ", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), false));
    }

    /** The menu of the activity's action bar, as the app created it. */
    public static Menu actionBarMenu(Activity activity) {
        ActionMenuView[] found = new ActionMenuView[1];
        await(() -> (found[0] = find(activity.getWindow().getDecorView(), ActionMenuView.class)) != null
                && found[0].getMenu().size() > 0);
        return found[0].getMenu();
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        await(() -> !list.canScrollList(1));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The texts of a list's rows: each row's visible texts joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), false)));
        }
        return rows;
    }

    /** The text of one TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a view tree shows, in order; with hints, an empty field shows its hint in brackets. */
    public static List<String> texts(View view, boolean hints) {
        List<String> texts = new ArrayList<>();
        collect(view, hints, texts);
        return texts;
    }

    private static void collect(View view, boolean hints, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (hints && view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), hints, texts);
            }
        }
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
