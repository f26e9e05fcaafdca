/*
 * Declares the server API as a Retrofit interface. Each method maps to one HTTP request whose
 * relative path is resolved against the base URL of the Retrofit instance that creates it. Each
 * returns an unexecuted Call of the raw response body, so callers execute or enqueue it and parse
 * the JSON themselves. Customer, MSP and site identifiers are sent as per-call headers, while
 * AuthenticationInterceptor adds the Authorization header in the client. NetworkOperationsMock
 * implements the same interface, so callers work unchanged against canned data.
 */
package com.valrorio.installer.networkcalls;

import com.valrorio.installer.networkcalls.requestbody.CodeValidationPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.RegisterUserPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.ScannedDevicesPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.UpdateDeviceDetailsPOSTBody;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Network Operations
 *
 * This provides details about the network calls.
 *
 */

public interface NetworkOperations {

    @POST("register")
    Call<ResponseBody> registerUser(@Body RegisterUserPOSTBody registerUserPOSTBody);

    /**
     * The mobile value is inserted as a path segment just before the fixed segment true.
     */
    @GET("has/{mobile}/true")
    Call<ResponseBody> hasInstaller(@Path("mobile") String mobile);

    @POST("signin")
    Call<ResponseBody> validatePhoneNumber(@Body CodeValidationPOSTBody codeValidation);


    @POST("validate")
    Call<ResponseBody> validateUser(@Body CodeValidationPOSTBody codeValidation);

    /**
     * Uses the same signin endpoint as validatePhoneNumber, but sends a free-form JSON body
     * instead of CodeValidationPOSTBody.
     */
    @POST("signin")
    Call<ResponseBody> signInUser(@Body JsonObject mobile);

    @POST("code")
    Call<ResponseBody> resendOTP(@Body JsonObject mobile);

    @GET("v2/customers")
    Call<ResponseBody> getCustomerList(@Query("msp_id") String msp_id);

    /**
     * Paging goes in the path, so limit 20 and offset 40 give sites/limit/20/offset/40. Retrofit
     * leaves out the name query when keyword is null.
     */
    @GET("sites/limit/{limit}/offset/{offset}")
    Call<ResponseBody> getSiteDetails(@Header("X-Customer-ID") String custID,
                                      @Path("limit") int limit,
                                      @Path("offset") int offset,
                                      @Query("name") String keyword);

    /**
     * Page size and offset are fixed in the path, so this always asks for the first 100
     * favourites.
     */
    @POST("sites/favourites/limit/100/offset/0")
    Call<ResponseBody> getFavoriteSiteDetails(@Header("X-Customer-ID") String custID,
                                              @Body JsonObject customerID);

    @POST("v2/device")
    Call<ResponseBody> addDevice(@Header("X-Customer-ID") String custID,
                                 @Header("X-MSP-ID") String mspID,
                                 @Body ScannedDevicesPOSTBody scannedDevicesPOSTBody);

    @POST("v2/device/update")
    Call<ResponseBody> addImage(@Body UpdateDeviceDetailsPOSTBody updateDeviceDetailsPOSTBody);

    @GET("replace/verify_device/{serial}")
    Call<ResponseBody> verifyDevice(@Path("serial") String serial);

    @POST("replace/initiate_device")
    Call<ResponseBody> initiateDeviceReplacement(@Body JsonObject jsonBody);

    @GET("replace/get_device_status/{serial}")
    Call<ResponseBody> getReplacementStatus(@Path("serial") String serial);

    /**
     * The int site ID is sent in the X-SITE-ID header as its decimal string.
     */
    @POST("v1/review_pane")
    Call<ResponseBody> requestApproval(@Header("X-SITE-ID") int siteID,
                                       @Body JsonObject deviceList);

    @GET("v1/review_pane/status")
    Call<ResponseBody> approvalStatus(@Header("X-SITE-ID") int siteID,
                                      @Header("X-Customer-ID") String customerID,
                                      @Header("X-MSP-ID") String mspID);

    /**
     * Unlike getSiteDetails, paging here is sent as query parameters, for example
     * ?limit=20&offset=0.
     */
    @GET("v2/devices/site/{site_id}")
    Call<ResponseBody> getDeviceList(@Path("site_id") int siteID,
                                     @Query("limit") int limit,
                                     @Query("offset") int offset);

    @DELETE("device/{device_id}")
    Call<ResponseBody> deleteDevice(@Path("device_id") int deviceID);

    @POST("device/config/{serial_number}")
    Call<ResponseBody> addDeviceName(@Path("serial_number") String serialNumber,
                                     @Body JsonObject deviceName);
}
