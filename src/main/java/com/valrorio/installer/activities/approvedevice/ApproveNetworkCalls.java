/*
 * Wraps two asynchronous HTTP calls for device approval using the shared NetworkClient's
 * operations and reports each result through ApproveHandler. getApprovalStatus fetches a site's
 * review status, sending the customer and MSP ids from GlobalVariables, and parses review_status.
 * requestApproval posts the given serial numbers as a devices array of sn objects. On a transport
 * failure, both show an error toast through SignInFragment and call the handler with success false
 * and status 0.
 */
package com.valrorio.installer.activities.approvedevice;

import android.content.Context;

import com.valrorio.installer.activities.login.LoginNetworkCall;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApproveNetworkCalls {

    /**
     * Taken from the NetworkClient singleton at construction; both calls go through it.
     */
    private final NetworkOperations networkOperations;
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    /**
     * Used only to show the error toasts.
     */
    private final Context context;

    public ApproveNetworkCalls(Context context) {
        NetworkClient networkClient = NetworkClient.getInstance();
        this.networkOperations = networkClient.networkOperations;
        this.context = context;
    }

    public void getApprovalStatus(int siteId, final ApproveHandler handler) {
        Call<ResponseBody> call = networkOperations.approvalStatus(siteId, globalVariables.customerId, globalVariables.mspId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = LoginNetworkCall.getJsonObject(response.body());
                        // A missing or null review_status becomes status 0; otherwise the integer
                        // is passed on, for example 1, which ApproveActivity treats as pending.
                        int approvalStatus = jsonObject.isNull("review_status")?0:jsonObject.getInt("review_status");
                        handler.handle(true, approvalStatus, "Status success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-successful HTTP reply reports failure without a toast, unlike
                    // onFailure.
                    handler.handle(false, 0, "Status failed");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SignInFragment.errorToast(context);
                handler.handle(false, 0, "Status failed");

            }
        });
    }


    /**
     * Builds a body such as {"devices":[{"sn":"A1"},{"sn":"B2"}]} from the list in its order; an
     * empty list yields an empty devices array and is still sent.
     */
    public void requestApproval(int siteId, ArrayList<String> list, final ApproveHandler handler) {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();


        for (String serialNo : list) {
            JsonObject deviceObject = new JsonObject();
            deviceObject.addProperty("sn", serialNo);
            jsonArray.add(deviceObject);
        }
        jsonObject.add("devices", jsonArray);

        Call<ResponseBody> call = networkOperations.requestApproval(siteId, jsonObject);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response body is not read, and any successful reply is reported with status
                // 1.
                if (response.isSuccessful()) {
                    // 1 = approval pending
                    handler.handle(true, 1, "Requested for Approval");
                } else {
                    // Here an HTTP error also shows the toast, which getApprovalStatus does not
                    // do.
                    SignInFragment.errorToast(context);
                    handler.handle(false, 0, "Requested for Approval");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SignInFragment.errorToast(context);
                handler.handle(false, 0, "Requested for Approval");
            }
        });


    }


    /**
     * Shared callback for both calls, carrying a success flag, the approval status (0 on failure)
     * and a fixed message that ApproveActivity does not use.
     */
    public interface ApproveHandler {
        void handle(Boolean success, int approvalStatus, String message);
    }
}
