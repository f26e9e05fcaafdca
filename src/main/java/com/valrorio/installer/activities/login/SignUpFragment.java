/*
 * Runs a two-stage sign-up screen, and the text on the main button records which stage it is in.
 * In the first stage a tap checks the name and phone fields, asks which server clusters know the
 * number, and selects a server, either directly or through a chooser dialog. It then requests a
 * one-time code, and success switches the label to the validate-code text. In that second stage
 * the same tap either logs in or verifies the code, depending on the associated flag returned with
 * the code request. Editing any of the four input fields drops back to the first stage. Each
 * network call locks the inputs through setEditTextEnabled, and its handler unlocks them and sets
 * the label for the next step.
 */
package com.valrorio.installer.activities.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.CountryCode;
import com.valrorio.installer.common.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class SignUpFragment extends Fragment {

    View rootView;

    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText phoneNo;
    EditText countryCode;
    EditText otpEditText;

    RelativeLayout signUpButton;
    ProgressBar progressBar;
    CardView notifyLayout;
    TextView errorTextView;
    TextView resendOTP;
    TextView buttonTextView;
    ImageView closeView;

    /**
     * Places the given label in the argument bundle under the key "label".
     */
    public static SignUpFragment newInstance(String label) {
        SignUpFragment signUpFragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("label",label);
        signUpFragment.setArguments(bundle);
        return signUpFragment;
    }

    /**
     * Duration in milliseconds of the fade-in for the code field and the resend link.
     */
    int animationTime = 1000;
    /**
     * Taken from the registration response in registerUser. On the next validate tap it chooses
     * loginUser when true and validateOtp when false, and it is saved to preferences.
     */
    boolean associated = false;
    /**
     * Passed to the cluster lookup. It becomes true once the user taps the "unable to find
     * cluster" button, and nothing here sets it back to false.
     */
    boolean invalidateCache = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        buttonTextView = rootView.findViewById(R.id.buttonTextView);
        firstNameEditText = rootView.findViewById(R.id.signUpFirstNameEditText);
        lastNameEditText = rootView.findViewById(R.id.signUpLastNameEditText);
        phoneNo = rootView.findViewById(R.id.signUpPhoneEditText);
        countryCode = rootView.findViewById(R.id.signUpCodeEditText);
        otpEditText = rootView.findViewById(R.id.signUpOtpEditText);
        signUpButton = rootView.findViewById(R.id.signUpButton);
        progressBar = rootView.findViewById(R.id.progressBarSignUp);
        notifyLayout = rootView.findViewById(R.id.notifyLayoutSignUp);
        errorTextView = rootView.findViewById(R.id.errorSignUpTextView);
        resendOTP = rootView.findViewById(R.id.signUpResend);
        closeView = rootView.findViewById(R.id.errorCloseSignUp);
        // The watcher edits the field's text in place, so every later getText on phoneNo,
        // including the copy saved to preferences, holds the formatted form.
        phoneNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Runs before onClickListener attaches the other text watchers, so the prefilled values
        // neither reset the code field nor pass through the "+" check.
        getDeviceNumber();
        onClickListener();
        return rootView;
    }

    /**
     * Called only from the validate stage after checkView passes, so the saved names and number
     * are the ones the code was requested for.
     */
    private void writePreferences() {
        String PREFS_NAME = "RegisteredUser";
        SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("associated", associated);
        editor.putString("firstName", firstNameEditText.getText().toString());
        editor.putString("lastName", lastNameEditText.getText().toString());
        editor.putString("countryCode", countryCode.getText().toString());
        editor.putString("phoneNumber", phoneNo.getText().toString());
        editor.apply();
    }

    private void onClickListener() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state. setEditTextEnabled(false) blanks it, so every
                // network handler must write a label back or the next tap falls into the register
                // branch.
                if (buttonTextView.getText().equals(getString(R.string.validate_code))) {
                    if (checkView()) {
                        setEditTextEnabled(false);
                        writePreferences();
                        if (associated)
                            loginUser();
                        else
                            validateOtp();
                    }
                } else {
                    if (checkView()) {
                        setEditTextEnabled(false);
                        getClusterList();
                    }
                }
                // Logged on every tap, even when checkView rejects the input.
                signUpAnalytics("SignUp Tapped", null);
            }
        });

        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the main button, resend skips checkView and sends whatever country code
                // and number are in the fields.
                setEditTextEnabled(false);
                resendOTP();
                signUpAnalytics("SignUp Resend OTP Tapped", null);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorTextView.setText("");
                notifyLayout.setVisibility(View.GONE);
            }
        });

        countryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to one of the four inputs, including a programmatic setText, calls
                // removeOTPEditText, so a code is only ever checked against unchanged details.
                removeOTPEditText();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If the leading "+" is removed, the whole field becomes "+". Deleting the "+"
                // from "+44", for example, leaves "+" and not "44". The nested setText fires this
                // watcher again, and it stops because the text then starts with "+". The cursor is
                // moved to the end.
                if (!editable.toString().startsWith("+")) {
                    countryCode.setText("+");
                    Selection.setSelection(countryCode.getText(), countryCode.getText().length());
                }
            }
        });

        firstNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                removeOTPEditText();
            }


            @Override
            public void afterTextChanged(Editable editable) {}
        });

        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                removeOTPEditText();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        phoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                removeOTPEditText();
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done on the keyboard acts like a tap on the main button. Returning
                // false leaves the event unconsumed, so the default Done handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    signUpButton.performClick();
                }
                return false;
            }
        });

        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    signUpButton.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Looks up the clusters for the entered country code and number. The cache flag goes with the
     * request, and the reply decides which server the later calls use.
     */
    private void getClusterList() {
        new ClusterNetworkCall(getContext(), new ClusterNetworkCall.ClusterHandler() {
            @Override
            public void handle(Boolean success, ArrayList<Integer> clusterId, String responseMessage) {
                // An answer that arrives after the screen is gone is dropped.
                if (!isAdded()) {
                    return;
                }
                // The label is reset before branching, so a failure leaves the first stage ready
                // for another try.
                buttonTextView.setText(R.string.register);
                setEditTextEnabled(true);
                if (success) {
                    signUpAnalytics("Get Cluster Success", responseMessage);

                    // With more than one cluster the user must pick one. With a single cluster it
                    // is used at once.
                    if (clusterId.size() > 1) {
                        showPopup(clusterId);
                    } else {
                        // Cluster ids index the server_url array. showPopup uses the same ids on
                        // server_name, so the two arrays must stay in the same order. For ids [0,
                        // 2], the dialog lists server_name[0] and server_name[2], and picking the
                        // second entry selects server_url[2].
                        GlobalVariables.getInstance().server_url = getResources().getStringArray(R.array.server_url)[clusterId.get(0)];
                        LoginNetworkCall.updateServerUrl(getContext());
                        // The inputs are locked again because registerUser starts another network
                        // call.
                        setEditTextEnabled(false);
                        registerUser();
                    }
                } else {
                    setErrorMessage(responseMessage);
                    signUpAnalytics("Get Cluster Failed", responseMessage);
                }
            }
        }).clusterHasInstaller(countryCode, phoneNo, invalidateCache);
    }

    /**
     * Item order in the dialog follows clusterId order, so the index i passed to onClick maps back
     * through clusterId to the server.
     */
    private void showPopup(final ArrayList<Integer> clusterId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.choose_cluster));
        ArrayList<String> items = new ArrayList<>();
        String[] clusters = getResources().getStringArray(R.array.server_name);
        for (int i = 0 ; i < clusterId.size() ; i++) {
            items.add(clusters[clusterId.get(i)]);
        }
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GlobalVariables.getInstance().server_url = getResources().getStringArray(R.array.server_url)[clusterId.get(i)];
                LoginNetworkCall.updateServerUrl(getContext());
                setEditTextEnabled(false);
                registerUser();
            }
        });
        builder.setNeutralButton(R.string.unable_to_find_cluster, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The label is still the register text from getClusterList, so the simulated tap
                // repeats checkView and the cluster lookup with the cache flag now true.
                invalidateCache = true;
                signUpButton.performClick();
                signUpAnalytics("Unable to find my cluster tapped", null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The SMS retriever is started before the request so that an incoming code can be caught. On
     * success the code field and the resend link appear and fade to full opacity over
     * animationTime. On failure the screen stays in the register stage.
     */
    public void registerUser() {
        SignInFragment.startSmsRetriever(getContext());
        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean associated, String responseMessage) {
                if (success) {
                    resendOTP.setVisibility(View.VISIBLE);
                    otpEditText.setVisibility(View.VISIBLE);
                    otpEditText.requestFocus();

                    otpEditText.animate().alpha(1.0f).setDuration(animationTime);
                    resendOTP.animate().alpha(1.0f).setDuration(animationTime);
                    setEditTextEnabled(true);

                    // Kept in the field for the next validate tap, which chooses between loginUser
                    // and validateOtp.
                    SignUpFragment.this.associated = associated;
                    buttonTextView.setText(R.string.validate_code);
                    signUpAnalytics("Get OTP Success", responseMessage);

                    // A non-null message on success is the code itself and is filled straight into
                    // the code field.
                    if(responseMessage != null) {
                        otpEditText.setText(responseMessage);
                    }
                } else {
                    setErrorMessage(responseMessage);
                    setEditTextEnabled(true);
                    buttonTextView.setText(R.string.register);
                    signUpAnalytics("Get OTP Failed", responseMessage);
                }
            }
        }).registerUser(firstNameEditText,lastNameEditText,countryCode,phoneNo);
    }

    /**
     * Sends the entered code together with the country code and number. Success ends the flow on
     * this screen and does not navigate anywhere.
     */
    private void validateOtp() {
        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean associated, String responseMessage) {
                if (success) {
                    setEditTextEnabled(false);
                    // The setEditTextEnabled(false) call just above shows the progress bar and
                    // blanks the label, so both are overwritten here. The label must be set after
                    // that call.
                    progressBar.setVisibility(View.GONE);
                    buttonTextView.setText(R.string.register_complete);
                    // setEditTextEnabled(false) also disabled every input, so no watcher can
                    // re-enable the button and the screen stays finished.
                    signUpButton.setEnabled(false);
                    signUpAnalytics("Registration Success", null);

                } else {
                    setErrorMessage(responseMessage);
                    setEditTextEnabled(true);
                    buttonTextView.setText(R.string.validate_code);
                    signUpAnalytics("Registration Failed", null);
                }
            }
        }).authenticateVerificationCode(otpEditText, countryCode, phoneNo);
    }

    /**
     * On success opens customer selection, passing the response message as the Authorization
     * extra. The inputs stay locked and the progress bar stays visible on this screen. Analytics
     * is initialised before the success event is logged.
     */
    private void loginUser() {

        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean multiUser, String responseMessage) {
                if (success) {
                    Intent intent = new Intent(getContext(), CustomerSelectionActivity.class);
                    intent.putExtra("registerLabel",true);
                    intent.putExtra("Authorization", responseMessage);
                    startActivity(intent);
                    new Analytics(getContext()).initialise();
                    signUpAnalytics("Login Success", null);

                } else {
                    setEditTextEnabled(true);
                    setErrorMessage(responseMessage);
                    buttonTextView.setText(R.string.validate_code);
                    signUpAnalytics("Login Failed", null);

                }
            }
        }).loginUser(otpEditText, countryCode, phoneNo);
    }

    /**
     * Restarts the SMS retriever and requests a new code. Both outcomes leave the screen in the
     * validate stage with the inputs unlocked. A failure shows no error message and is only
     * logged.
     */
    private void resendOTP() {
        SignInFragment.startSmsRetriever(getContext());
        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean associated, String message) {
                if (success) {
                    Toast.makeText(getContext(), R.string.otp_sent, Toast.LENGTH_SHORT).show();
                    signUpAnalytics("Get OTP Success", null);
                    if(message != null) {
                        otpEditText.setText(message);
                    }
                }
                else{
                    signUpAnalytics("Get OTP Failed", null);
                }
                // Written after the branch because setEditTextEnabled(false) in the click handler
                // blanked the label.
                buttonTextView.setText(R.string.validate_code);
                setEditTextEnabled(true);
            }
        }).resendOTP(countryCode,phoneNo);
    }

    // Get phone number from SIM card
    private void getDeviceNumber() {
        String country = getContext().getResources().getConfiguration().locale.getCountry();
        countryCode.setText(new CountryCode().prefixFor(country));

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String code = tMgr.getNetworkCountryIso();
            // getNetworkCountryIso gives lower-case codes; upper-casing matches the form of
            // Locale.getCountry used above. With no network country the locale's code stays.
            if (!code.isEmpty()) {
                countryCode.setText(new CountryCode().prefixFor(code.toUpperCase()));
            }
            String number = tMgr.getLine1Number();

            if (number != null) {
                // Only the last ten characters are kept, which drops any leading country prefix.
                // "+12345678901" (twelve characters), for example, becomes "2345678901".
                if (number.length() > 10) {
                    number = number.substring(number.length() - 10);
                }
                phoneNo.setText("" + number);
            }
        }
    }

    /**
     * Checks the fields in order, shakes the first one that fails and stops there. The code must
     * have exactly six characters, and only in the validate stage. The phone check counts any
     * formatting characters, so it only catches an empty field.
     */
    private boolean checkView() {
        if (firstNameEditText.length() == 0) {
            firstNameEditText.startAnimation(SignInFragment.errorAnimation());
            return false;
        }

        if (lastNameEditText.length() == 0) {
            lastNameEditText.startAnimation(SignInFragment.errorAnimation());
            return false;
        }

        if (phoneNo.length() == 0) {
            phoneNo.startAnimation(SignInFragment.errorAnimation());
            return false;
        }

        if (buttonTextView.getText().equals(getString(R.string.validate_code)) && otpEditText.length() != 6) {
            otpEditText.startAnimation(SignInFragment.errorAnimation());
            return false;
        }

        return true;
    }

    /**
     * Returns the screen to the register stage. The button is re-enabled because validateOtp
     * leaves it disabled after completion.
     */
    private void removeOTPEditText() {
        otpEditText.setText("");
        otpEditText.setVisibility(View.INVISIBLE);
        resendOTP.setVisibility(View.INVISIBLE);
        signUpButton.setEnabled(true);
        buttonTextView.setText(R.string.register);
    }

    /**
     * Locks or unlocks all inputs and both buttons together. Locking shows the progress bar and
     * blanks the label, but unlocking does not restore the label, so callers set it after
     * unlocking.
     */
    public void setEditTextEnabled(Boolean isEnabled) {
        firstNameEditText.setEnabled(isEnabled);
        lastNameEditText.setEnabled(isEnabled);
        countryCode.setEnabled(isEnabled);
        phoneNo.setEnabled(isEnabled);
        signUpButton.setEnabled(isEnabled);
        otpEditText.setEnabled(isEnabled);
        resendOTP.setEnabled(isEnabled);
        if (isEnabled) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            buttonTextView.setText("");
        }
    }

    private void setErrorMessage(String message) {
        // A null message falls back to the generic error toast. Otherwise the error card is shown
        // and shaken, and it stays until the close icon hides it.
        if(message == null) {
            SignInFragment.errorToast(getActivity());
        }
        else {
            notifyLayout.setVisibility(View.VISIBLE);
            notifyLayout.startAnimation(SignInFragment.errorAnimation());
            errorTextView.setText(message);
        }
    }

    //Mixpanel Event
    public void signUpAnalytics(String eventName, String message) {
        // The message is added under "message" only when one is given, so events without detail
        // carry an empty payload.
        HashMap<String, Object> payload = new HashMap<String, Object>();

        if(message != null){
            payload.put("message", message);
        }
        new Analytics(getContext()).mixpanelEvent(eventName, payload);
    }

    @Override
    public void onResume(){
        super.onResume();
        String automaticOTP = GlobalVariables.getInstance().usersOTP;
        // Fills a code stored in GlobalVariables only while the code field is visible, then clears
        // the stored value so it is used once. If the field is hidden, the value is kept for a
        // later resume.
        if(automaticOTP != null && otpEditText.getVisibility() == View.VISIBLE) {
            otpEditText.setText(automaticOTP);
            GlobalVariables.getInstance().usersOTP = null;
        }
    }
}
