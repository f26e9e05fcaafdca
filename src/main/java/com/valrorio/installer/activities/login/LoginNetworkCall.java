/*
 * Drives the phone-number sign-up and sign-in flow against the backend. Each action builds a
 * request from the form fields, enqueues it asynchronously through the shared NetworkOperations
 * client, and reports back through one LoginHandler. Bodies are read with getJsonObject, where a
 * "status" of "success" means success. HTTP error bodies carry a "code" that getResourceString
 * turns into a localized message. A successful login also rewrites the stored user record and site
 * list in Realm before the handler is called.
 */
package com.valrorio.installer.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;

import com.valrorio.installer.R;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.networkcalls.requestbody.CodeValidationPOSTBody;
import com.valrorio.installer.networkcalls.requestbody.RegisterUserPOSTBody;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.valrorio.installer.realmobject.SiteListModel;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginNetworkCall {

    private final NetworkOperations networkOperations = NetworkClient.getInstance().networkOperations;
    private final Context context;
    private final LoginHandler handler;
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    /**
     * Default Realm instance opened once at construction; updateRealm and updateSiteList use it
     * from inside response callbacks.
     */
    private final Realm realm;

    LoginNetworkCall(Context context, LoginHandler handler) {
        realm = Realm.getDefaultInstance();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Sends the registration request and reports success, whether the number already belongs to
     * any customer, and either the server's optional result code or a localized error message.
     */
    void registerUser(final EditText firstNameET, final EditText lastNameET, final EditText countryCodeET, final EditText phoneNumberET) {
        networkOperations.registerUser(registerBody(firstNameET, lastNameET, countryCodeET, phoneNumberET)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if(response.isSuccessful()) {
                        final JSONObject jsonObject = getJsonObject(response.body());

                        if(jsonObject.getString("status").equals("success")) {
                            final JSONObject resultObject = jsonObject.getJSONObject("result");

                            // True when "customers" has at least one entry, e.g. a length of 2
                            // gives true and an empty array gives false.
                            Boolean isAssociated = resultObject.getJSONArray("customers").length() > 0;

                            String resultCode = null;
                            // "code" is optional in the result; it is passed on as text, so 4321
                            // becomes "4321", and null when absent.
                            if (resultObject.has("code")) {
                                resultCode = resultObject.getInt("code") + "";
                            }

                            handler.handle(true,isAssociated, resultCode);
                        } else handler.handle(false, null, null);
                    } else {
                        JSONObject errorBody = getJsonObject(response.errorBody());

                        // An error body that is not JSON parses to an empty object, so this
                        // getString throws and the catch reports a failure with no message.
                        String errorCode = getResourceString(errorBody.getString("code"), context);

                        handler.handle(false, null, errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing field or unexpected type in either body ends here as a failure
                    // with null data.
                    handler.handle(false, null, null);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures report isAssociated as false rather than null, unlike the
                // other calls' onFailure.
                handler.handle(false, false, null);
            }
        });
    }

    /**
     * Names are lower-cased and the mobile field joins the raw country code with the cleaned
     * number, e.g. "+1" and "(555) 123-4567" give "+15551234567".
     */
    static RegisterUserPOSTBody registerBody(EditText firstNameET, EditText lastNameET, EditText countryCodeET, EditText phoneNumberET) {
        return new RegisterUserPOSTBody(
                firstNameET.getText().toString().toLowerCase(),
                lastNameET.getText().toString().toLowerCase(),
                countryCodeET.getText().toString() + getPhoneNo(phoneNumberET),
                "android",
                null
                );
    }

    /**
     * Checks the entered code through validateUser; the handler receives only the outcome, plus a
     * localized message on an HTTP error.
     */
    void authenticateVerificationCode(EditText verificationCodeET, EditText countryCodeET, EditText phoneNumberET) {
        networkOperations.validateUser(codeValidationBody(verificationCodeET, countryCodeET, phoneNumberET)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()) {

                        final JSONObject jsonObject = getJsonObject(response.body());

                        if(jsonObject.getString("status").equals("success")) {
                            handler.handle(true, null, null);
                        } else handler.handle(false, null, null);
                    } else {
                        JSONObject errorBody = getJsonObject(response.errorBody());

                        String errorCode = getResourceString(errorBody.getString("code"), context);

                        handler.handle(false, null, errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.handle(false, null, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handle(false, null, null);
            }
        });
    }

    /**
     * The code is parsed as an int before any request exists, so "0123" is sent as 123 and an
     * empty or non-numeric field throws NumberFormatException to the caller.
     */
    private CodeValidationPOSTBody codeValidationBody(EditText verificationCodeET, EditText countryCodeET, EditText phoneNumberET) {
        return new CodeValidationPOSTBody(Integer.parseInt(verificationCodeET.getText().toString()), countryCodeET.getText().toString() + getPhoneNo(phoneNumberET));
    }

    /**
     * Builds the same JSON body as getOTP but posts it to the resend endpoint.
     */
    void resendOTP(EditText countryCodeET, EditText phoneNumberET) {
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("app_os", "android");
        bodyObject.addProperty("mobile", countryCodeET.getText().toString() + getPhoneNo(phoneNumberET));

        networkOperations.resendOTP(bodyObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Unlike the other calls, an HTTP error here is reported without reading its
                    // error body.
                    if(response.isSuccessful()) {
                        final JSONObject jsonObject = getJsonObject(response.body());

                        if(jsonObject.getString("status").equals("success")) {
                            final JSONObject resultObject = jsonObject.getJSONObject("result");

                            String resultCode = null;
                            if (resultObject.has("code")) {
                                resultCode = resultObject.getInt("code") + "";
                            }

                            handler.handle(true, null, resultCode);
                        } else handler.handle(false, null, null);
                    } else handler.handle(false, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.handle(false, null, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handle(false, null, null);
            }
        });
    }

    /**
     * Validates the phone number and code; on success it stores the token, user and sites, then
     * reports the auth token as data.
     */
    void loginUser(EditText verificationCodeET, final EditText countryCodeET, final EditText phoneNumberET) {
        networkOperations.validatePhoneNumber(codeValidationBody(verificationCodeET, countryCodeET, phoneNumberET)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()) {
                        // The auth token and its expiry come from response headers, not from the
                        // JSON body.
                        String authToken = response.headers().get("Authorization");
                        // When mockResponse is set, the expiry is fixed at 24*60*60 = 86400
                        // instead of being read from the header.
                        long tokenExpirationTime = !globalVariables.mockResponse ? Long.parseLong(response.headers().get("expires_at")) : 24*60*60;

                        final JSONObject jsonObject = getJsonObject(response.body());

                        Boolean allowConfig = false;
                        // Always false in this flow; it is stored on the user record as is.
                        Boolean approvalRequired = false;

                        if(jsonObject.getString("status").equals("success")) {

                            final JSONObject resultObject = jsonObject.getJSONObject("result");
                            final JSONArray customerArray = resultObject.getJSONArray("customers");
                            final JSONArray siteArray = resultObject.getJSONArray("sites");
                            String customerId = null;

                            // A customer id and allow_config are taken only with exactly one
                            // customer; with none or several, customerId stays null and
                            // allowConfig stays false.
                            if(customerArray.length() == 1) {
                                customerId = customerArray.getJSONObject(0).getString("id");

                                if(!customerArray.getJSONObject(0).isNull("allow_config")) {
                                    allowConfig = customerArray.getJSONObject(0).getBoolean("allow_config");
                                }
                            }

                            // The flag is kept both in the global state and in the stored user
                            // record.
                            globalVariables.allowConfig = allowConfig;
                            // The handler is called only after both Realm update steps have been
                            // issued.
                            updateRealm(resultObject, countryCodeET, phoneNumberET, customerId, allowConfig, approvalRequired, authToken, tokenExpirationTime);
                            updateSiteList(siteArray);

                            // The second argument is true only when more than one customer is
                            // returned, so one customer gives false.
                            handler.handle(true, customerArray.length() > 1, authToken);

                        } else handler.handle(false, null, null);
                    } else {
                        JSONObject errorBody = getJsonObject(response.errorBody());

                        String errorCode = getResourceString(errorBody.getString("code"), context);

                        handler.handle(false, null, errorCode);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    handler.handle(false, null, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handle(false, null, null);
            }
        });
    }

    /**
     * Requests a one-time code for the entered number through the sign-in endpoint, passing any
     * result code on as text.
     */
    void getOTP(final EditText countryCodeET, final EditText phoneNumberET) {
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("app_os", "android");
        bodyObject.addProperty("mobile", countryCodeET.getText().toString() + getPhoneNo(phoneNumberET));

        networkOperations.signInUser(bodyObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()) {
                        final JSONObject jsonObject = getJsonObject(response.body());

                        if(jsonObject.getString("status").equals("success")) {

                            final JSONObject resultObject = jsonObject.getJSONObject("result");

                            String resultCode = null;
                            if (resultObject.has("code")) {
                                resultCode = resultObject.getInt("code") + "";
                            }

                            handler.handle(true, null, resultCode);
                        } else handler.handle(false, null, null);
                    } else {
                        JSONObject errorBody = getJsonObject(response.errorBody());

                        String errorCode = getResourceString(errorBody.getString("code"), context);

                        handler.handle(false, null, errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.handle(false, null, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handle(false, null, null);
            }
        });
    }

    /**
     * Single callback for every call here: success flag, an optional association flag, and a
     * string whose meaning depends on the call (result code, auth token or localized error).
     */
    public interface LoginHandler {
        void handle(Boolean success, Boolean isAssociated, String data);
    }

    /**
     * The context must be an Activity, because the URL is written to that Activity's own
     * preferences.
     */
    static void updateServerUrl(Context context) {
        Activity currentActivity = (Activity) context;
        SharedPreferences prefs = currentActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // apply() writes in the background, so the value is not yet on disk when this method
        // returns.
        editor.putString("BASE_URL", GlobalVariables.getInstance().server_url);
        editor.apply();
    }

    /**
     * Maps a server error code to the string resource of the same name.
     */
    public static String getResourceString(String name, Context context)
    {

        // Fallback message used when no resource matches the code.
        String result = context.getString(R.string.error_server);

        // getIdentifier returns 0 when no string with that name exists in this package.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0)
            result = context.getString(id);

        Log.i("ERROR STRING",""+result);
        return result;
    }

    /**
     * The stored site list is deleted before Parser.parseSiteList stores the new array.
     */
    private void updateSiteList(JSONArray array) throws JSONException {

        Parser.deleteObject(realm.where(SiteListModel.class).findAll());
        Parser parser = new Parser();
        parser.parseSiteList(array, context);
    }

    private void updateRealm(JSONObject object, EditText countryCodeET, EditText phoneNumberET, String customerId, Boolean allowConfig, Boolean approvalRequired, String authToken, long tokenExpirationTime) throws JSONException {

        // The previous user record is deleted before any field is read, so a missing field throws
        // after that delete.
        Parser.deleteObject(realm.where(LoggedInUserModel.class).findAll());

        LoggedInUserModel model = new LoggedInUserModel();
        model.setFirstName(object.getString("firstname"));
        model.setLastName(object.getString("lastname"));
        // The server's "mobile" value is stored, while setPhone keeps only the cleaned local
        // number without the country code.
        model.setPhoneNumber(object.getString("mobile"));
        model.setCountryCode(countryCodeET.getText().toString());
        model.setPhone(getPhoneNo(phoneNumberET));

        model.setInstallerId(object.getInt("id"));
        model.setStatus(object.getInt("status"));
        // A status of 0 marks the user as associated; any other status does not.
        model.setAssociated(object.getInt("status") == 0);
        model.setCustomerCount(object.getJSONArray("customers").length());
        model.setSiteCount(object.getJSONArray("sites").length());
        model.setCustomerId(customerId);
        model.setMspId("");

        model.setAllowConfig(allowConfig);
        model.setRequestApproval(approvalRequired);

        model.setAuthToken(authToken);
        model.setAuthTokenExpiresAt(tokenExpirationTime);
        // Stored in seconds, e.g. a time of 1,700,000,000,123 ms becomes 1,700,000,000.
        model.setUpdatesAt(Calendar.getInstance().getTimeInMillis()/1000);

        Parser.updateObject(model);
    }

    /**
     * Returns an empty object when the body cannot be read or is not a JSON object, so that
     * reading a field fails with JSONException. body.string() consumes the body, so it can be
     * read only once.
     */
    public static JSONObject getJsonObject(ResponseBody body) {

        JSONObject jsonObject = new JSONObject();
        try {
            String res = body.string();

            jsonObject = new JSONObject(res);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    //This function removes all punctuations and spaces from the phone number
    static String getPhoneNo(EditText phoneNo) {
        final String phone = phoneNo.getText().toString();
        // "(555) 123-4567" becomes "5551234567", while a "+" is kept because it is a symbol, not
        // punctuation.
        return phone.replaceAll("\\p{P}","").replaceAll("\\s", "");
    }
}
