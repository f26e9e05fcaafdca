/*
 * Confirmation screen for swapping a stored device for a scanned one. updateView loads the old
 * device's Realm record by the "SerialNumber" extra and reads "model" and "replacement_id" from
 * the "Details" JSON text. It then fills the old and new columns. initiateReplacement builds the
 * request from the extras, that record and replacementId, and disables the tapped view while the
 * request runs. On success it goes back; otherwise it shows the server's message and enables the
 * view again. Analytics events record success or failure with both serials and the site id.
 */
package com.valrorio.installer.activities.replacedevice;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.realmobject.DevicesModel;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplaceConfirmActivity extends AppCompatActivity {

    /**
     * Loaded once in updateView and read again when the request body is built, so it must be set
     * before any tap.
     */
    DevicesModel model;
    /**
     * Stays 0 if the details fail to parse or the "model" key is missing, and that 0 is then sent
     * as the replacement id.
     */
    int replacementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Analytics analytics = new Analytics(this);
        analytics.mixpanelEvent("Device replace confirm activity launched", null);

        updateView();
    }

    private void updateView() {
        // The record stays attached to this instance, and initiateReplacement reads it later.
        Realm realm = Realm.getDefaultInstance();
        model = realm.where(DevicesModel.class)
                .equalTo("serialNumber", getIntent().getStringExtra("SerialNumber"))
                .findFirst();

        String deviceModel = null;
        try {
            // A missing "model" throws before replacement_id is read, leaving the model text empty
            // and the id 0. A missing replacement_id still keeps the model name.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("Details"));
            deviceModel = jsonObject.getString("model");
            replacementId = jsonObject.getInt("replacement_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.deviceNameTextView)).setText(model.getName());
        ((TextView) findViewById(R.id.serialsTextView)).setText(model.getSerialNumber());
        ((TextView) findViewById(R.id.modelTextView)).setText(deviceModel);

        ((TextView) findViewById(R.id.newDeviceNameTextView)).setText(model.getName());
        ((TextView) findViewById(R.id.newSerialTextView)).setText(getIntent().getStringExtra("NewSerialNumber"));
        ((TextView) findViewById(R.id.newModelTextView)).setText(deviceModel);
    }

    public void initiateReplacement(final View v) {
        // Disabling and dimming blocks repeat taps while the request is pending; only the failure
        // paths restore it, since success leaves the screen.
        v.setEnabled(false);
        v.setAlpha(0.5f);
        NetworkClient.getInstance();
        NetworkOperations networkOperations = NetworkClient.networkOperations;

        // The body is a Gson object, so its property names are sent exactly as written.
        JsonObject body = new JsonObject();
        body.addProperty("serial_number", getIntent().getStringExtra("SerialNumber"));
        body.addProperty("replaced_device_serial", getIntent().getStringExtra("NewSerialNumber"));
        body.addProperty("site_id", model.getSiteId());
        body.addProperty("lat_long", model.getLat_long());
        body.addProperty("geo_address", model.getGeoAddress());
        body.addProperty("city_name", model.getCityName());
        body.addProperty("zipcode", model.getZipCode());
        body.addProperty("replacement_id", replacementId);

        // Final so the callback can add the "Error" entry before logging the failure.
        final HashMap<String, Object> properties = new HashMap<>();
        properties.put("Serial number", getIntent().getStringExtra("SerialNumber"));
        properties.put("Replaced device serial", getIntent().getStringExtra("NewSerialNumber"));
        properties.put("Site id", model.getSiteId());

        networkOperations.initiateDeviceReplacement(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Going back returns to the previous screen; if that is ReplaceActivity, its
                    // onResume fetches the new status.
                    onBackPressed();
                    Analytics analytics = new Analytics(getApplicationContext());
                    analytics.mixpanelEvent("Device replace initiation successful", properties);
                } else {
                    String message;
                    try {
                        // The error body is expected to be JSON with a "message" field. If reading
                        // or parsing fails, the fixed fallback text is logged and shown instead.
                        String jsonResponse = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        message = jsonObject.getString("message");
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        message = "Random error";
                    }
                    properties.put("Error", message);
                    Analytics analytics = new Analytics(getApplicationContext());
                    analytics.mixpanelEvent("Device replace initiation failed", properties);

                    Toast.makeText(ReplaceConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
                    enableButton();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Transport failures show the shared error toast and log no analytics event.
                SignInFragment.errorToast(getApplicationContext());
                enableButton();
            }

            // The button comes back when the request has failed, so the user can try again.
            private void enableButton() {
                v.setEnabled(true);
                v.setAlpha(1f);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
