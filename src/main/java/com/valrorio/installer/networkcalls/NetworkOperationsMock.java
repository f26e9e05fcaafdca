/*
 * Serves canned JSON from raw resources in place of the real server. Each NetworkOperations method
 * passes a resource body to the BehaviorDelegate, which returns a Call that completes after the
 * delay and variance set up by NetworkClient. For signup, sign-in and replacement status, the
 * resource is chosen from GlobalVariables flags read on each call. The other methods return one
 * fixed resource whatever their arguments. readFile loads the resource through LoginActivity's
 * resources and falls back to an empty JSON object when reading fails.
 */
package com.valrorio.installer.networkcalls;

import android.util.Log;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.networkcalls.requestbody.CodeValidationPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.RegisterUserPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.ScannedDevicesPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.UpdateDeviceDetailsPOSTBody;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.mock.BehaviorDelegate;

/**
 * NetworkOperationsMock
 *
 * This class is used for mock purpose
 */

public class NetworkOperationsMock implements NetworkOperations {

    /**
     * Held once, but its flags are read on every call, so changing associatedUser, singleCustomer
     * or replaceStatus at runtime changes the next mock response without rebuilding the mock.
     */
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    private final BehaviorDelegate<NetworkOperations> delegate;

    // Constructor
    NetworkOperationsMock(BehaviorDelegate<NetworkOperations> delegate) {
        // Calling returningResponse(body) and then the interface method yields a Call that
        // delivers that body under the mock network behavior; the arguments only satisfy the
        // signature.
        this.delegate = delegate;
    }

    @Override // For Signup API
    public Call<ResponseBody> registerUser(@Body RegisterUserPOSTBody registerUserPOSTBody) {
        // True returns signup_associated_user and false returns signup_unassociated_user.
        if (globalVariables.associatedUser) // If the user is already associated
            return delegate.returningResponse(readFile(R.raw.signup_associated_user))
                    .registerUser(registerUserPOSTBody);
        else
            return delegate.returningResponse(readFile(R.raw.signup_unassociated_user))
                    .registerUser(registerUserPOSTBody);
    }

    @Override // This will check if the employee already signup or not
    public Call<ResponseBody> hasInstaller(String mobile) {
        return delegate.returningResponse(readFile(R.raw.has_installer))
                .hasInstaller(mobile);
    }

    @Override // This api is for login purpose
    public Call<ResponseBody> validatePhoneNumber(@Body CodeValidationPOSTBody codeValidationPOSTBody) {
        // True returns the single-customer sign-in file and false the multi-customer one.
        if (globalVariables.singleCustomer) // If the user belongs to a single customer
            return delegate.returningResponse(readFile(R.raw.signin_single_customer))
                    .validatePhoneNumber(codeValidationPOSTBody);
        else
            return delegate.returningResponse(readFile(R.raw.signin_multi_customer))
                    .validatePhoneNumber(codeValidationPOSTBody);
    }

    @Override // Validate user
    public Call<ResponseBody> validateUser(@Body CodeValidationPOSTBody codeValidationPOSTBody) {
        // validateUser and initiateDeviceReplacement both answer with empty_data.
        return delegate.returningResponse(readFile(R.raw.empty_data))
                .validateUser(codeValidationPOSTBody);
    }

    @Override // Send OTP
    public Call<ResponseBody> signInUser(@Body JsonObject mobile) {
        // signInUser and resendOTP share get_code, so both OTP requests get the same mocked
        // response.
        return delegate.returningResponse(readFile(R.raw.get_code))
                .signInUser(mobile);
    }

    @Override // Resend OTP
    public Call<ResponseBody> resendOTP(@Body JsonObject mobile) {
        return delegate.returningResponse(readFile(R.raw.get_code))
                .resendOTP(mobile);
    }

    @Override // Get list of customers
    public Call<ResponseBody> getCustomerList(String msp_id) {
        return delegate.returningResponse(readFile(R.raw.customer_list))
                .getCustomerList(msp_id);
    }

    @Override // Get site details page by page (limit, offset & keyword)
    public Call<ResponseBody> getSiteDetails(String custID, int limit, int offset, String keyword) {
        // limit, offset and keyword are passed through but do not change the data, so every page
        // and every search returns the whole site_list file.
        return delegate.returningResponse(readFile(R.raw.site_list))
                .getSiteDetails(custID, limit, offset, keyword);
    }

    @Override // Get favourite site details
    public Call<ResponseBody> getFavoriteSiteDetails(String custID,
                                                     JsonObject customerID) {
        return delegate.returningResponse(readFile(R.raw.site_list))
                .getFavoriteSiteDetails(custID, customerID);
    }

    @Override // Add new devices for approval/validate
    public Call<ResponseBody> addDevice(String custID, String mspID, ScannedDevicesPOSTBody scannedDevicesPOSTBody) {
        return delegate.returningResponse(readFile(R.raw.scanned_device_verification))
                .addDevice(custID, mspID, scannedDevicesPOSTBody);
    }

    @Override // Update device details
    public Call<ResponseBody> addImage(@Body UpdateDeviceDetailsPOSTBody updateDeviceDetailsPOSTBody) {
        // Shares scanned_device_verification with addDevice.
        return delegate.returningResponse(readFile(R.raw.scanned_device_verification))
                .addImage(updateDeviceDetailsPOSTBody);
    }

    @Override // Verify device by serial number
    public Call<ResponseBody> verifyDevice(String serial) {
        return delegate.returningResponse(readFile(R.raw.verify_device))
                .verifyDevice(serial);
    }

    @Override // Initiate device replacement
    public Call<ResponseBody> initiateDeviceReplacement(JsonObject jsonBody) {
        return delegate.returningResponse(readFile(R.raw.empty_data))
                .initiateDeviceReplacement(jsonBody);
    }

    @Override // Get replacement status of a device
    public Call<ResponseBody> getReplacementStatus(String serial) {

        // The default label sits with case 1, so any value other than 2 or 3, such as 0 or 4,
        // yields replace_status_1.
        switch (globalVariables.replaceStatus) {
            default:
            case 1:
                return delegate.returningResponse(readFile(R.raw.replace_status_1))
                        .getReplacementStatus(serial);

            case 2:
                return delegate.returningResponse(readFile(R.raw.replace_status_2))
                        .getReplacementStatus(serial);

            case 3:
                return delegate.returningResponse(readFile(R.raw.replace_status_3))
                        .getReplacementStatus(serial);
        }
    }

    @Override // Request approval
    public Call<ResponseBody> requestApproval(int siteID, JsonObject deviceList) {
        return delegate.returningResponse(readFile(R.raw.request_approval))
                .requestApproval(siteID, deviceList);
    }

    @Override // Return approval status
    public Call<ResponseBody> approvalStatus(int siteID, String customerID, String mspID) {
        return delegate.returningResponse(readFile(R.raw.review_status))
                .approvalStatus(siteID, customerID, mspID);
    }

    @Override // Return all the devices in a site. limit & offset for iterative loading
    public Call<ResponseBody> getDeviceList(int site_id, int limit, int offset) {
        return delegate.returningResponse(readFile(R.raw.scanned_device_list))
                .getDeviceList(site_id, limit, offset);
    }

    @Override
    public Call<ResponseBody> deleteDevice(@Path("device_id") int deviceID) {
        return delegate.returningResponse(readFile(R.raw.delete_device))
                .deleteDevice(deviceID);
    }

    @Override
    public Call<ResponseBody> addDeviceName(String serial_number, JsonObject deviceName) {
        return delegate.returningResponse(readFile(R.raw.update_config))
                .addDeviceName(serial_number, deviceName);
    }


    // Return raw resource content as ResponseBody, or "{}" if it can't be read
    private ResponseBody readFile(int resourceId) {

        // Built first so that a failed read still returns a valid JSON body, {}.
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "{}");

        try {
            String rawData;
            // Requires LoginActivity.getInstance() to give a live activity whenever a mock call is
            // made, since resources are opened through it.
            InputStream inputStream = LoginActivity.getInstance().getResources()
                    .openRawResource(resourceId);

            // The buffer is sized from available() and filled by one read call, and the stream is
            // closed before the bytes are decoded.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            rawData = new String(buffer, StandardCharsets.UTF_8);
            body = ResponseBody.create(MediaType.parse("application/json"), rawData);

            // Logs the resource name with .json appended, the content type, the byte length and
            // the full body under the tag MockResponseBody.
            Log.i("MockResponseBody", LoginActivity.getInstance().getResources().getResourceName(resourceId) + ".json" +
                    "\nContentType: " + body.contentType() +
                    "\nLength: " + body.contentLength() + "\n" + rawData);

        } catch (IOException e) {
            // Only IOException is caught here; the stack trace is printed and the prebuilt {} body
            // is returned.
            e.printStackTrace();
        }
        return body;
    }
}
