/*
 * Shows a bottom sheet for renaming a device. newInstance stores the serial, current name and type
 * in the arguments bundle. onCreateView inflates the sheet, prefills the name and wires the
 * listeners. Clicking update, or pressing done, reads those arguments and calls addDeviceName,
 * which swaps the input row for a status row and posts a JSON body through networkOperations. Each
 * outcome hands a message to updateStatusMessage, which hides the spinner and dismisses the sheet
 * four seconds later.
 */
package com.valrorio.installer.activities.addname;

import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.LoginNetworkCall;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNameFragment extends BottomSheetDialogFragment {

    EditText deviceNameEditText;
    Button nameUpdateButton;
    LinearLayout renameParentView, statusParentView;
    TextView renameStatusTextView;
    View rootView;
    NetworkOperations networkOperations = NetworkClient.getInstance().networkOperations;

    /**
     * The keys "serial", "deviceName" and "deviceType" must match the getString and getInt reads
     * in onCreateView and onClick, or those reads come back null or 0.
     */
    public static AddNameFragment newInstance(String serial, String deviceName, int deviceType) {
        AddNameFragment fragment = new AddNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("serial", serial);
        bundle.putString("deviceName", deviceName);
        bundle.putInt("deviceType", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_name, container, false);
        deviceNameEditText = rootView.findViewById(R.id.deviceNameEditText);
        nameUpdateButton = rootView.findViewById(R.id.updateNameButton);
        renameParentView = rootView.findViewById(R.id.renameParentView);
        statusParentView = rootView.findViewById(R.id.statusParentView);
        renameStatusTextView = rootView.findViewById(R.id.renameStatusTextView);

        // This relies on the bundle set by newInstance; a fragment built without arguments makes
        // getArguments() return null and this line throw.
        deviceNameEditText.setText(getArguments().getString("deviceName"));
        Selection.setSelection(deviceNameEditText.getText(), deviceNameEditText.getText().length());

        onActionListener();

        return rootView;
    }

    private void onActionListener() {

        // Send the new device name when the update button is clicked.
        nameUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type falls back to 0 if the bundle lacks it, and the name is read from the
                // field at click time, not from the arguments.
                addDeviceName(getArguments().getString("serial"),
                        getArguments().getInt("deviceType", 0),
                        deviceNameEditText.getText().toString());
            }
        });

        // The keyboard's done action triggers the update button
        deviceNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // performClick sends done through the same click listener, so both paths build
                    // the same request.
                    nameUpdateButton.performClick();
                }
                // Returning false leaves the action unconsumed, so the editor's default done
                // handling still runs.
                return false;
            }
        });
    }

    //Method to update device name
    private void addDeviceName(final String serialNumber, final int deviceType, final String deviceName) {
        // Nothing in this class shows the input row again, so the sheet can only wait for the
        // status and close.
        statusParentView.setVisibility(View.VISIBLE);
        renameParentView.setVisibility(View.GONE);

        JsonObject deviceNameBody = new JsonObject();
        // For example, name "mydev" with type 2 becomes {"hostname":"mydev","device_type":2}; the
        // serial travels as a separate argument.
        deviceNameBody.addProperty("hostname", deviceName);
        deviceNameBody.addProperty("device_type", deviceType);

        networkOperations.addDeviceName(serialNumber, deviceNameBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        updateStatusMessage(R.string.name_device_success);
                        logAnalytics("Add Device Name Successful", serialNumber, deviceType, deviceName, null);
                    } else {
                        // A non-2xx response with no "message" field makes getString throw, which
                        // lands in the catch. That shows error_server instead of
                        // name_device_failed and logs no analytics event.
                        JSONObject errorJson = LoginNetworkCall.getJsonObject(response.errorBody());
                        String message = errorJson.getString("message");
                        updateStatusMessage(R.string.name_device_failed);
                        logAnalytics("Add Device Name Failed", serialNumber, deviceType, deviceName, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateStatusMessage(R.string.error_server);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows both the shared toast and the error_server status, and
                // logs no analytics event.
                SignInFragment.errorToast(getContext());
                updateStatusMessage(R.string.error_server);
            }
        });
    }

    // Show the status message and dismiss the sheet after a short delay
    private void updateStatusMessage(int StringID) {
        // StringID is a string resource id, so setText(int) loads the localized text rather than
        // printing the number.
        renameStatusTextView.setText(StringID);
        rootView.findViewById(R.id.renameProgress).setVisibility(View.GONE);
        // After 4000 ms the bound method runs; dismissAllowingStateLoss still dismisses if the
        // host state was already saved, where plain dismiss would throw.
        new Handler().postDelayed(this::dismissAllowingStateLoss, 4000);
    }

    private void logAnalytics(String event, String serialNumber, int deviceType, String deviceName, @Nullable String errorMessage) {
        HashMap<String, Object> attributeMap = new HashMap<>();
        attributeMap.put("SERIAL number", serialNumber);
        attributeMap.put("Device type", deviceType);
        attributeMap.put("Device name", deviceName);
        if (errorMessage != null) {
            attributeMap.put("Error message", errorMessage);
        }

        // Unlike the activity, this passes getContext() as the Context, because a fragment is not
        // itself one.
        new Analytics(getContext()).mixpanelEvent(event, attributeMap);
    }
}
