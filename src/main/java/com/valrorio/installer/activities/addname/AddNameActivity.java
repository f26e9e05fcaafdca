/*
 * Lets the user edit a device's name, sends the new name to the server, then leaves the screen.
 * onCreate fills the field from the "device_name" extra and wires the listeners. The keyboard's
 * done action reads the "serial" and "device_type" extras and calls addDeviceName. That call locks
 * the field and posts a JSON body through networkOperations. It reports the outcome in a snackbar
 * and to analytics, and both callbacks end in exitActivity, which goes back four seconds later.
 */
package com.valrorio.installer.activities.addname;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.LoginNetworkCall;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @deprecated This activity is deprecated.
 */
@Deprecated
public class AddNameActivity extends AppCompatActivity {

    EditText deviceNameEditText;
    ProgressBar progressBar;
    /**
     * This is assigned from the NetworkClient singleton when the activity object is constructed,
     * before onCreate runs.
     */
    NetworkOperations networkOperations = NetworkClient.getInstance().networkOperations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.editNameProgressBar);
        deviceNameEditText = findViewById(R.id.deviceNameEditText);
        deviceNameEditText.setText(getIntent().getStringExtra("device_name"));
        // The cursor goes after the prefilled name so typing appends to it; a missing extra makes
        // setText(null), which shows an empty field.
        Selection.setSelection(deviceNameEditText.getText(), deviceNameEditText.getText().length());

        onActionListener();
    }

    private void onActionListener() {

        // Add the device name when the user presses the done action on the keyboard.
        deviceNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the done action sends the name; the device type falls back to 0 when the
                // extra is absent.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // send the new name of the device, then leave the screen
                    addDeviceName(getIntent().getStringExtra("serial"),
                            getIntent().getIntExtra("device_type", 0),
                            deviceNameEditText.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default done
                // handling still runs.
                return false;
            }
        });

        // Disallow special characters for device name
        deviceNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: "my dev!" fails the pattern, and replaceAll strips the space and "!" to
                // give "mydev". setText then fires this watcher again, and the text now matches,
                // so it stops after one extra pass. An empty field matches because of the star.
                if (!editable.toString().matches("^[a-zA-Z0-9_-]*$")) {
                    String pattern = "[^a-zA-Z0-9_-]";
                    String editablestr = editable.toString().replaceAll(pattern, "");
                    deviceNameEditText.setText(editablestr);
                    Selection.setSelection(deviceNameEditText.getText(), deviceNameEditText.getText().length());
                }
            }
        });
    }

    //Method to update device name
    private void addDeviceName(final String serialNumber, final int deviceType, final String deviceName) {
        // The field stays disabled from here until the screen closes; only exitActivity hides the
        // progress bar again.
        progressBar.setVisibility(View.VISIBLE);
        deviceNameEditText.setEnabled(false);

        // For example, name "mydev" with type 2 becomes {"hostname":"mydev","device_type":2}, and
        // the serial is passed as a separate argument.
        JsonObject deviceNameBody = new JsonObject();
        deviceNameBody.addProperty("hostname", deviceName);
        deviceNameBody.addProperty("device_type", deviceType);

        // enqueue returns at once; Retrofit calls onResponse or onFailure later, on the Android
        // main thread, where these view updates must run.
        networkOperations.addDeviceName(serialNumber, deviceNameBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // isSuccessful covers 2xx codes; any other status, such as 404, goes to the
                    // error-body branch.
                    if (response.isSuccessful()) {
                        Snackbar.make(deviceNameEditText, R.string.name_device_success, Snackbar.LENGTH_LONG).show();
                        logAnalytics("Add Device Name Successful", serialNumber, deviceType, deviceName, null);
                    } else {
                        // If the error body has no "message" field, getString throws
                        // JSONException. The catch then shows the failure snackbar and logs the
                        // failure without a message, and exitActivity still runs.
                        JSONObject errorJson = LoginNetworkCall.getJsonObject(response.errorBody());
                        String message = errorJson.getString("message");

                        Snackbar.make(deviceNameEditText, R.string.name_device_failed, Snackbar.LENGTH_LONG).show();

                        logAnalytics("Add Device Name Failed", serialNumber, deviceType, deviceName, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(deviceNameEditText, R.string.name_device_failed, Snackbar.LENGTH_LONG).show();
                    logAnalytics("Add Device Name Failed", serialNumber, deviceType, deviceName, null);
                }

                exitActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure, such as no connection, shows only the shared error toast
                // and logs no analytics event.
                SignInFragment.errorToast(getApplicationContext());
                exitActivity();
            }
        });
    }

    // Hide the progress bar and go back after a short delay
    private void exitActivity() {
        progressBar.setVisibility(View.GONE);
        // new Handler() binds to the calling thread's looper, here the main one, so the back press
        // runs on the UI thread 4000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getApplicationContext() != null) {
                    onBackPressed();
                }
            }
        }, 4000);
    }

    /**
     * Builds a map with the serial, type and name, adds the error message only when one is given,
     * and passes it with the event name to Analytics.mixpanelEvent.
     */
    private void logAnalytics(String event, String serialNumber, int deviceType, String deviceName, @Nullable String errorMessage) {
        HashMap<String, Object> attributeMap = new HashMap<>();
        attributeMap.put("SERIAL number", serialNumber);
        attributeMap.put("Device type", deviceType);
        attributeMap.put("Device name", deviceName);
        if (errorMessage != null) {
            attributeMap.put("Error message", errorMessage);
        }

        new Analytics(this).mixpanelEvent(event, attributeMap);
    }

    //Method for back navigation on clicking back button click on action bar
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; any other item goes to the
        // superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
