/*
 * Tests the sign-up form. An invited number gets a code, validates it and ends on a disabled
 * "Registration complete" button. A number already tied to a user signs in instead and reaches
 * customer selection with the register label shown. An empty field shakes without sending
 * anything, and an unknown number shows the server's error in a banner.
 */
package com.valrorio.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.activities.login.SignUpFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign up. */
public class SignUpTest extends AppTest {

    /**
     * Each call starts a new LoginActivity and switches it to the sign-up fragment, so tests share
     * no view state before typing the three fields.
     */
    private View form(String first, String last, String phone) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = fragment(login, SignUpFragment.class).getView();
        type(form, R.id.signUpFirstNameEditText, first);
        type(form, R.id.signUpLastNameEditText, last);
        type(form, R.id.signUpPhoneEditText, phone);
        return form;
    }

    /**
     * The one button's label tells which step the form is at, going from Register to Validate code
     * to Registration complete.
     */
    private static String label(View form) {
        return ((TextView) form.findViewById(R.id.buttonTextView)).getText().toString();
    }

    @Test
    public void invitedNumberRegistersWithItsCodeAndCompletes() {
        View form = form("Ana", "Ruiz", "5550100001");
        form.findViewById(R.id.signUpButton).performClick();
        EditText code = form.findViewById(R.id.signUpOtpEditText);
        // The first click asks for a code; the field fills itself once the code arrives.
        await(() -> code.length() == 6);
        assertEquals("Validate code", label(form));

        // The same button, now labelled Validate code, sends the filled code.
        form.findViewById(R.id.signUpButton).performClick();
        await(() -> label(form).equals("Registration complete"));
        // After completing, the button is disabled so the registration cannot be sent twice.
        assertFalse(form.findViewById(R.id.signUpButton).isEnabled());
    }

    @Test
    public void associatedUserSignsInAndGoesToCustomerSelection() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View form = fragment(login, SignUpFragment.class).getView();
        type(form, R.id.signUpFirstNameEditText, "Dara");
        type(form, R.id.signUpLastNameEditText, "Kim");
        type(form, R.id.signUpPhoneEditText, "5550100004");
        form.findViewById(R.id.signUpButton).performClick();
        EditText code = form.findViewById(R.id.signUpOtpEditText);
        await(() -> code.length() == 6);

        form.findViewById(R.id.signUpButton).performClick();
        // For this number, validating the code signs the user in and starts customer selection
        // instead of finishing a registration.
        CustomerSelectionActivity customers = next(login, CustomerSelectionActivity.class);
        assertEquals(View.VISIBLE, customers.findViewById(R.id.registerLabel).getVisibility());
    }

    @Test
    public void emptyFieldShakesAndSendsNothing() {
        // Only the last name is empty.
        View form = form("Ana", "", "5550100001");
        form.findViewById(R.id.signUpButton).performClick();
        // Only the empty field gets the shake animation; the filled first name has none.
        assertNotNull(form.findViewById(R.id.signUpLastNameEditText).getAnimation());
        assertNull(form.findViewById(R.id.signUpFirstNameEditText).getAnimation());
        // The unchanged label and the hidden progress bar show that no request was sent.
        assertEquals("Register", label(form));
        assertEquals(View.GONE, form.findViewById(R.id.progressBarSignUp).getVisibility());
    }

    @Test
    public void uninvitedNumberShowsTheErrorOfItsCode() {
        // A number that no cluster knows.
        View form = form("Zed", "Null", "5550199999");
        form.findViewById(R.id.signUpButton).performClick();
        TextView error = form.findViewById(R.id.errorSignUpTextView);
        await(() -> error.length() > 0);
        assertEquals("No cluster knows this number", error.getText().toString());
        // The error shows inside the notify layout, which becomes visible with it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.notifyLayoutSignUp).getVisibility());
        // The close control is drawn light on the red banner.
        assertEquals(Color.WHITE, ((ImageView) form.findViewById(R.id.errorCloseSignUp)).getImageTintList().getDefaultColor());
    }
}
