/*
 * Runs a phone-number sign-in screen in three stages. First the country code and number are
 * checked against server clusters. Then an OTP is requested from the chosen cluster. Finally the
 * OTP is submitted, and on success CustomerSelectionActivity is started with the returned
 * authorization. The button label doubles as the stage marker: the click handler branches on
 * whether it reads the sign-in string, and any edit to the code or number resets it to the get-OTP
 * stage. setEditTextEnabled brackets each network call, and a number whose OTP request succeeded
 * is saved, then restored and locked on later visits.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.CountryCode;
import com.valrorio.installer.common.GlobalVariables;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class SignInFragment extends Fragment {

    RelativeLayout signInButton;
    EditText countryCode;
    EditText phoneNo;
    EditText otpEditText;
    TextView buttonTextView;
    TextView resendOTP;
    ProgressBar progressBarSignIn;
    CardView notifyLayout;
    TextView errorTextView;
    ImageView closeView;
    /**
     * Becomes true once a saved number is restored; after that setEditTextEnabled never re-enables
     * the country-code and phone fields.
     */
    Boolean regState = false;
    /**
     * Passed to clusterHasInstaller. Only the "unable to find cluster" button sets it to true, and
     * nothing here resets it, so every later lookup from this fragment passes true.
     */
    Boolean invalidateCache = false;
    View rootView;

    /**
     * The label is stored under "label" in the arguments; nothing in this class reads it back.
     */
    public static SignInFragment newInstance(String label) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        signInButton = rootView.findViewById(R.id.signInButton);
        countryCode = rootView.findViewById(R.id.signInCodeEditText);
        phoneNo = rootView.findViewById(R.id.signInPhoneEditText);
        otpEditText = rootView.findViewById(R.id.signInOtpEditText);
        buttonTextView = rootView.findViewById(R.id.buttonTextView);
        resendOTP = rootView.findViewById(R.id.signInResend);
        progressBarSignIn = rootView.findViewById(R.id.progressBarSignIn);
        notifyLayout = rootView.findViewById(R.id.notifyLayout);
        errorTextView = rootView.findViewById(R.id.errorTextView);
        closeView = rootView.findViewById(R.id.errorClose);
        phoneNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Runs before onClickListener attaches the watchers, so the device-derived values trigger
        // neither the "+" check nor removeOTPEditText; readPreferences runs afterwards and does
        // trigger both.
        getDeviceNumber();
        onClickListener();
        readPreferences();
        return rootView;
    }

    // read registered user phone number
    private void readPreferences() {
        // A saved country code exists only after a successful OTP request, because
        // writePreferences is called from nowhere else.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("RegisteredUser", Context.MODE_PRIVATE);
        String savedCountryCode = sharedPref.getString("countryCode", null);
        if(savedCountryCode != null) {
            regState = true;
            countryCode.setText(""+savedCountryCode);
            phoneNo.setText(""+sharedPref.getString("phoneNumber", null));
            // The fields are disabled directly here, and regState stops setEditTextEnabled from
            // turning them back on later.
            countryCode.setEnabled(false);
            phoneNo.setEnabled(false);
            buttonTextView.setText(R.string.get_otp);
        }
    }

    // save registered user phone number
    private void writePreferences() {
        // Reached only from a successful getOTP; apply() queues the write without blocking the UI
        // thread.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("RegisteredUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("countryCode", countryCode.getText().toString());
        editor.putString("phoneNumber", phoneNo.getText().toString());
        editor.apply();
    }

    private void onClickListener() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label tells the stages apart. sign_in means the OTP stage, which requires
                // exactly 6 characters: "12345" only shakes the field and sends nothing. Any other
                // label means the phone stage, which needs a non-empty number.
                if(buttonTextView.getText().equals(getString(R.string.sign_in))) {
                    if(otpEditText.length() == 6) {
                        setEditTextEnabled(false);
                        validateOTP();
                    }else {
                        otpEditText.startAnimation(errorAnimation());
                    }
                }else{
                    if(phoneNo.length()>0) {
                        setEditTextEnabled(false);
                        getClusterList();
                    }else{
                        phoneNo.startAnimation(errorAnimation());
                    }
                }
                // Sent on every tap, including taps rejected by the length checks above.
                signInAnalytics("SignIn Tapped",null);
            }
        });

        countryCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The code must start with "+". Deleting the "+" or clearing the field replaces
                // the whole text with "+" and moves the cursor to the end. That setText re-enters
                // this watcher, but "+" passes the check, so the recursion stops after one round.
                if(!str.startsWith("+")) {
                    countryCode.setText("+");
                    Selection.setSelection(countryCode.getText(), countryCode.getText().length());
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the code or number discards the OTP stage, because an OTP belongs
                // to the number it was sent to.
                removeOTPEditText();
            }
        });

        phoneNo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s,int start,int count, int after) {}
            public void onTextChanged(CharSequence s,int start,int before, int count) {
                removeOTPEditText();
            }
        });

        phoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key acts as a button tap. Returning false leaves the editor's default
                // handling in place.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    signInButton.performClick();
                }
                return false;
            }
        });
        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    signInButton.performClick();
                }
                return false;
            }
        });
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs stay disabled until the resend handler answers.
                setEditTextEnabled(false);
                resendOTP();
                signInAnalytics("SignUp Resend OTP Tapped",null);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text as well as hiding the card means a later error never shows
                // stale text behind the animation.
                errorTextView.setText("");
                notifyLayout.setVisibility(View.GONE);
            }
        });
    }

    // get cluster for customer
    private void getClusterList() {
        new ClusterNetworkCall(getContext(), new ClusterNetworkCall.ClusterHandler() {
            @Override
            public void handle(Boolean success, ArrayList<Integer> cluster_id, String message) {
                // An answer that arrives after the screen is gone is dropped.
                if (!isAdded()) {
                    return;
                }
                // setEditTextEnabled(false) blanked the label and enabling does not restore it, so
                // the label is set first.
                buttonTextView.setText(R.string.get_otp);
                setEditTextEnabled(true);
                if(success){
                    signInAnalytics("Get Cluster Success", message);
                    // With several clusters the user picks one. With one, its id indexes the
                    // server_url array, e.g. cluster_id [2] selects server_url[2].
                    if(cluster_id.size()>1){
                        showPopup(cluster_id);
                    }else {
                        GlobalVariables.getInstance().server_url = getResources().getStringArray(R.array.server_url)[cluster_id.get(0)];
                        LoginNetworkCall.updateServerUrl(getContext());
                        // Disabled again straight away because getOTP starts another network call.
                        setEditTextEnabled(false);
                        getOTP();
                    }
                }else{
                    setErrorMessage(message);
                    signInAnalytics("Get Cluster Failed", message);
                }
            }
        }).clusterHasInstaller(countryCode, phoneNo, invalidateCache);
    }

    // show cluster list in dialog box
    private void showPopup(final ArrayList<Integer> clusterId){
        // Each cluster id indexes both server_name and server_url, so the two arrays must keep the
        // same order. For ids [0, 3], the dialog lists names 0 and 3, and tapping the second item
        // (which = 1) selects server_url[3].
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.choose_cluster));
        ArrayList<String> clusterNames = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.server_name);
        for(int i=0;i<clusterId.size();i++){
            clusterNames.add(stringArray[clusterId.get(i)]);
        }
        builder.setItems(clusterNames.toArray(new String[clusterNames.size()]), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                GlobalVariables.getInstance().server_url = getResources().getStringArray(R.array.server_url)[clusterId.get(which)];
                LoginNetworkCall.updateServerUrl(getContext());
                setEditTextEnabled(false);
                getOTP();
            }
        });
        builder.setNeutralButton(R.string.unable_to_find_cluster, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Repeats the cluster lookup with the cache flag set by simulating a tap. The
                // label still reads get_otp here, so the tap takes the phone branch.
                invalidateCache = true;
                signInButton.performClick();
                signInAnalytics("Unable to find my cluster tapped",null);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //getting otp
    private void getOTP() {
        // The SMS listener is started before the OTP request so the incoming message can be
        // caught.
        startSmsRetriever(getContext());
        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean extraParams, String message) {
                if(success) {
                    otpEditText.setVisibility(View.VISIBLE);
                    writePreferences();
                    resendOTP.setVisibility((View.VISIBLE));
                    otpEditText.requestFocus();
                    buttonTextView.setText(R.string.sign_in);
                    signInAnalytics("Get OTP Success",null);
                    // A non-null message on success is treated as the OTP itself and filled in.
                    if(message!=null)
                        otpEditText.setText(message);
                }else{
                    setErrorMessage(message);
                    buttonTextView.setText(R.string.get_otp);
                    signInAnalytics("Get OTP Failed",message);
                }
                // Re-enabled after both outcomes; the label is set in each branch because
                // disabling blanked it.
                setEditTextEnabled(true);
            }
        }).getOTP(countryCode, phoneNo);
    }

    //validating otp
    private void validateOTP() {

        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean multi_account, String message) {
                if (success) {
                    // On success the message carries the authorization, which is passed as an
                    // extra along with registerLabel false.
                    Intent resultIntent = new Intent(getContext(), CustomerSelectionActivity.class);
                    resultIntent.putExtra("Authorization",message);
                    resultIntent.putExtra("registerLabel",false);
                    startActivity(resultIntent);

                    Analytics analytics = new Analytics(getContext());
                    analytics.initialise();
                    signInAnalytics("Login Success",null);
                }else {
                    // Only the failure path re-enables inputs; on success they stay disabled while
                    // the next activity opens.
                    setEditTextEnabled(true);
                    setErrorMessage(message);
                    buttonTextView.setText(R.string.sign_in);
                    signInAnalytics("Login Failed",null);
                }
            }
        }).loginUser(otpEditText, countryCode, phoneNo);
    }


    /**
     * Unlike getOTP, failure shows no error card and only logs an event. The label always returns
     * to sign_in because the OTP field is still showing.
     */
    private void resendOTP() {
        startSmsRetriever(getContext());
        new LoginNetworkCall(getContext(), new LoginNetworkCall.LoginHandler() {
            @Override
            public void handle(Boolean success, Boolean extraParams, String message) {
                if(success) {
                    Toast.makeText(getContext(), R.string.otp_sent,Toast.LENGTH_SHORT).show();
                    signInAnalytics("Get OTP Success",null);
                    if(message!=null)
                        otpEditText.setText(message);
                }else {
                    signInAnalytics("Get OTP Failed",null);
                }
                buttonTextView.setText(R.string.sign_in);
                setEditTextEnabled(true);
            }
            //country code, phone number
        }).resendOTP(countryCode, phoneNo);
    }


    // getting country code and phone number of user
    private void getDeviceNumber(){
        // The prefix is taken from the locale's country first. If READ_PHONE_STATE is granted, the
        // network country from the SIM overrides it.
        String countryISOCode = getContext().getResources().getConfiguration().locale.getCountry();
        countryCode.setText(new CountryCode().prefixFor(countryISOCode));
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String code = tMgr.getNetworkCountryIso();
            countryCode.setText(new CountryCode().prefixFor(code.toUpperCase()));
            String phNumber = tMgr.getLine1Number();
            if(phNumber!=null) {
                // Longer numbers keep only their last 10 characters, e.g. "+919876543210" (13
                // characters) becomes "9876543210".
                if(phNumber.length() > 10){
                    phNumber = phNumber.substring(phNumber.length() - 10);
                }
                phoneNo.setText(phNumber+"");
            }
        }
        // Puts the cursor after the prefix so typing continues at the end.
        countryCode.setSelection(countryCode.getText().length());
    }

    // remove otp
    private void removeOTPEditText(){
        // INVISIBLE rather than GONE keeps the layout space, so the button does not jump when the
        // OTP field returns.
        otpEditText.setText("");
        otpEditText.setVisibility(View.INVISIBLE);
        resendOTP.setVisibility(View.INVISIBLE);
        buttonTextView.setText(R.string.get_otp);
    }

    // Enable or disable inputs and toggle the progress circle
    private void setEditTextEnabled(Boolean isEnabled) {
        // A locked, restored number stays disabled even when inputs are re-enabled.
        if(!regState) {
            countryCode.setEnabled(isEnabled);
            phoneNo.setEnabled(isEnabled);
        }
        signInButton.setEnabled(isEnabled);
        otpEditText.setEnabled(isEnabled);
        resendOTP.setEnabled(isEnabled);
        if(isEnabled) {
            progressBarSignIn.setVisibility(View.GONE);
        }else {
            // Disabling blanks the label behind the spinner. Enabling does not restore it, so
            // every caller that enables also sets the label.
            buttonTextView.setText("");
            progressBarSignIn.setVisibility(View.VISIBLE);
        }
    }

    //set error message
    private void setErrorMessage(String errorMessage) {
        // A null message falls back to a generic server-error toast; otherwise the error card is
        // shown with a shake.
        if(errorMessage == null) {
            errorToast(getActivity());
        }else {
            notifyLayout.setVisibility(View.VISIBLE);
            notifyLayout.startAnimation(errorAnimation());
            errorTextView.setText(errorMessage+"");
        }
    }

    public static void errorToast(Context context){
        // getActivity() returns null once the fragment is detached, in which case no toast is
        // shown.
        if(context == null){
            return;
        }else{
            Toast.makeText(context,R.string.error_server,Toast.LENGTH_SHORT).show();
        }
    }

    public static TranslateAnimation errorAnimation() {
        // Moves 10 pixels along x. CycleInterpolator(4) repeats four back-and-forth cycles within
        // 300 ms, about 75 ms each.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(300);
        shake.setInterpolator(new CycleInterpolator(4));
        return shake;
    }

    /**
     * The "message" property is attached only when non-null, and a fresh Analytics object is
     * created for every event.
     */
    public void signInAnalytics(String eventTrack,String message){
        HashMap<String,Object> eventValue = new HashMap<>();
        if(message != null)
            eventValue.put("message",message);
        Analytics analytics = new Analytics(getContext());
        analytics.mixpanelEvent(eventTrack,eventValue);
    }

    @Override
    public void onResume(){
        super.onResume();
        // A stored OTP is copied in only while the OTP field is visible, then cleared so it is
        // used once. If the field is hidden, the value stays for a later resume.
        String s = GlobalVariables.getInstance().usersOTP;
        if( s != null && otpEditText.getVisibility() == View.VISIBLE) {
            otpEditText.setText(s);
            GlobalVariables.getInstance().usersOTP = null;
        }
    }

    /**
     * Called before each OTP request or resend. The SMS Retriever API listens for one matching
     * message for a limited time. The success result is only logged and a failure only printed, so
     * sign-in continues either way.
     */
    public static void startSmsRetriever(Context context) {
        SmsRetrieverClient client = SmsRetriever.getClient(context);
        // Start listening for the incoming OTP SMS
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever
                Log.i("messageReceiver","Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever
                e.printStackTrace();

            }
        });
    }
}
