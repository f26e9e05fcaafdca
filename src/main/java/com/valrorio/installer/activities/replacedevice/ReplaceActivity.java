/*
 * Shows the replacement state of one device, found by the "SerialNumber" extra, from its stored
 * Realm record, and starts the swap flow. Each time the screen resumes, it asks the server for the
 * replacement status. On a successful reply it passes a detached copy of the record to Parser and
 * then redraws from Realm. Tapping replace asks the server to verify the device and keeps the
 * reply's "result" object as text. It then opens ScannerActivity for a result, and returned data
 * is forwarded with those details to ReplaceConfirmActivity. The constructor fetches the Realm
 * instance and the network operations, and every callback here shares them.
 */
package com.valrorio.installer.activities.replacedevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.barcodescanner.ScannerActivity;
import com.valrorio.installer.activities.login.LoginNetworkCall;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.databinding.ActivityReplaceBinding;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.realmobject.DeviceReplaceModel;
import com.valrorio.installer.realmobject.DevicesModel;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplaceActivity extends AppCompatActivity {

    /**
     * Only used to match the scanner's result in onActivityResult; any other request code falls to
     * the default branch.
     */
    final int REQUEST_SCANNER_RESULT = 25;
    Realm realm;
    DevicesModel model;
    ActivityReplaceBinding binding;
    NetworkOperations networkOperations;
    /**
     * Holds the JSON text of the verify reply's "result" object and is forwarded as "Details". It
     * is set asynchronously and keeps its earlier value, null at first, if parsing fails.
     */
    String deviceDetails;

    /**
     * Indexed by the stage computed in readRealm (replace status, plus one when connected). The
     * stage must stay between 0 and 4, so a status of 4 is only in range while not connected.
     */
    int[] replaceImage =
            {
                    R.drawable.ic_replace_none,
                    R.drawable.im_replace_requested,
                    R.drawable.im_replace_initiated,
                    R.drawable.ic_replace_none,
                    R.drawable.im_replace_successful
            };
    /**
     * Read with the same stage index as replaceImage, so both arrays need the same length and
     * order.
     */
    int[] replaceText =
            {
                    R.string.replace_device_0,
                    R.string.replace_device_1,
                    R.string.replace_device_2,
                    R.string.replace_device_3,
                    R.string.replace_device_4

            };

    /**
     * Runs before onCreate. getInstance is called for its effect before the static
     * networkOperations field is read.
     */
    public ReplaceActivity() {
        realm = Realm.getDefaultInstance();
        NetworkClient.getInstance();
        networkOperations = NetworkClient.networkOperations;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The serial number is the toolbar title; the same extra keys the Realm lookup and every
        // request.
        getSupportActionBar().setTitle(getIntent().getStringExtra("SerialNumber"));

        Analytics analytics = new Analytics(this);
        analytics.mixpanelEvent("Device replace activity launched", null);

        // The binding must exist before readRealm, which writes the model and visibilities into
        // it.
        binding = DataBindingUtil.setContentView(ReplaceActivity.this, R.layout.activity_replace);
        readRealm();
    }

    private void readRealm() {
        // readRealm assumes a record with this serial exists; findFirst returns null otherwise,
        // and the next calls would throw.
        model = realm.where(DevicesModel.class)
                .equalTo("serialNumber", getIntent().getStringExtra("SerialNumber"))
                .findFirst();

        binding.setDevice(model);

        DeviceReplaceModel replaceModel = model.getReplaceModel();
        // Both config panels start visible only when the replace status is above 1, and the checks
        // below can hide them again.
        binding.configParentView.setVisibility(replaceModel.getReplaceStatus() > 1 ? View.VISIBLE : View.GONE);
        binding.configParentView2.setVisibility(replaceModel.getReplaceStatus() > 1 ? View.VISIBLE : View.GONE);

        // The first panel hides when no status among site, group and label is 2; the second hides
        // when all three are 2. For example, statuses 2, 0, 0 with replace status 2 leave both
        // visible.
        if (replaceModel.getSiteStatus() != 2 && replaceModel.getGroupStatus() != 2 && replaceModel.getLabelStatus() != 2) {
            binding.configParentView.setVisibility(View.GONE);
        }
        if (replaceModel.getSiteStatus() == 2 && replaceModel.getGroupStatus() == 2 && replaceModel.getLabelStatus() == 2) {
            binding.configParentView2.setVisibility(View.GONE);
        }

        // Example: status 2 on a connected device gives stage 3, showing ic_replace_none with
        // replace_device_3.
        int replaceStage = replaceModel.getReplaceStatus();
        if (replaceModel.isConnected()) {
            replaceStage++;
        }
        binding.replacementImageView.setImageResource(replaceImage[replaceStage]);
        binding.replacementTextView.setText(replaceText[replaceStage]);
    }

    private void getReplacementStatus() {
        // Callbacks arrive on the main thread, where the shared Realm instance was opened, so they
        // can read and query it.
        networkOperations.getReplacementStatus(getIntent().getStringExtra("SerialNumber")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = LoginNetworkCall.getJsonObject(response.body());
                        Parser parser = new Parser();
                        // The parser gets an unmanaged copy of the record. readRealm then queries
                        // it again, so the screen shows whatever the parser stored.
                        parser.parseReplaceStatus(model.getSerialNumber(), realm.copyFromRealm(model), jsonObject);
                        readRealm();
                    } catch (JSONException e) {
                        // A malformed body is only logged, and the screen keeps its last state;
                        // unsuccessful codes are ignored too.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A transport failure only shows the shared error toast.
                SignInFragment.errorToast(getApplicationContext());
            }
        });

    }

    public void replaceOnClick(View view) {
        // The scanner opens on any successful HTTP response, even when the body failed to parse.
        networkOperations.verifyDevice(getIntent().getStringExtra("SerialNumber")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonBody = new JSONObject(response.body().string());
                        deviceDetails = jsonBody.getJSONObject("result").toString();

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                    intent.putExtra("ReturnCode", true);
                    // The old serial is sent along to the scanner; onActivityResult reads the old
                    // serial back from the returned data, not from this intent.
                    intent.putExtra("SerialNumber", getIntent().getStringExtra("SerialNumber"));
                    startActivityForResult(intent, REQUEST_SCANNER_RESULT);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                SignInFragment.errorToast(getApplicationContext());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SCANNER_RESULT:
                // The result code is not checked, so any returned data leads to the confirm
                // screen, while a null intent does nothing.
                if (data != null) {
                    Intent intent = new Intent(getApplicationContext(), ReplaceConfirmActivity.class);
                    intent.putExtra("SerialNumber", data.getStringExtra("SerialNumber"));
                    intent.putExtra("NewSerialNumber", data.getStringExtra("ScannerSerial"));
                    intent.putExtra("Details", deviceDetails);
                    startActivity(intent);
                }
                break;
            default:
                Log.i("onActivityResult", "invalid");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back navigation is started before the analytics event is logged.
                onBackPressed();
                Analytics analytics = new Analytics(this);
                analytics.mixpanelEvent("Device replace back pressed", null);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here also updates the status after returning from the confirm screen.
        getReplacementStatus();
    }
}
