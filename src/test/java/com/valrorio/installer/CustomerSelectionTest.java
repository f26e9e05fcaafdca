/*
 * Signs in as an MSP user and walks the customer list. Top-level rows carry headers, picking the
 * MSP row drills into its customers, and back returns to the top level. Picking a customer opens
 * the site list. The stored login records the chosen customer: one outside the MSP keeps its own
 * name, while an MSP customer is saved as the MSP name and the customer name joined by " - ".
 */
package com.valrorio.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import io.realm.Realm;

import org.junit.Test;

/** Customer selection. */
public class CustomerSelectionTest extends AppTest {

    /**
     * Builds a fresh view for the row, with no recycled view, and returns the text of the given
     * child, or null when that child is not visible, so a hidden header reads as null.
     */
    private static String row(ListView list, int position, int id) {
        TextView text = list.getAdapter().getView(position, null, list).findViewById(id);
        return text.getVisibility() == TextView.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void mspOpensItsCustomersBackReturnsAndAChosenCustomerOpensTheSitesUnderItsOwnName() {
        CustomerSelectionActivity activity = signIn("5550100002");
        ListView list = activity.findViewById(R.id.customerListView);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("MSP Customer", row(list, 0, R.id.headerTextView));
        assertEquals("Northwind MSP", row(list, 0, R.id.customerTextView));
        assertEquals("Other Customer", row(list, 1, R.id.headerTextView));

        list.performItemClick(null, 0, 0);
        // A count of two also matches the top level, so the wait checks the first row's name as
        // well to know the drill-down finished.
        await(() -> list.getAdapter().getCount() == 2 && row(list, 0, R.id.customerTextView).equals("Maple Clinic"));
        assertNull(row(list, 0, R.id.headerTextView));

        activity.onBackPressed();
        await(() -> row(list, 0, R.id.customerTextView).equals("Northwind MSP"));
        // Back at the top level, a customer outside the MSP is saved under its own name.
        list.performItemClick(null, 1, 1);
        // The click moves on to MainActivity; the customer list screen stays, so the same list is
        // used again below.
        next(activity, MainActivity.class);
        assertEquals("Harbor Hotels",
                Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst().getCustomerName());
        list.performItemClick(null, 0, 0);
        await(() -> row(list, 0, R.id.customerTextView).equals("Maple Clinic"));
        list.performItemClick(null, 1, 1);

        // Row 1 inside the MSP is Cedar School, and its id, the joined name and the MSP id M200
        // are what the site list gets.
        next(activity, MainActivity.class);
        LoggedInUserModel user = Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst();
        assertEquals("C202", user.getCustomerId());
        assertEquals("Northwind MSP - Cedar School", user.getCustomerName());
        assertEquals("M200", GlobalVariables.getInstance().mspId);
    }
}
