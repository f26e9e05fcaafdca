/*
 * Fetches sites for the current customer from the backend, gives the parsed JSON to
 * Parser.parseSiteList for storage, and reports success or failure through the NetworkHandler
 * passed at construction. getSiteDetails pages through the list 100 sites at a time, saving the
 * offset it loaded in the SITES_INFO preferences so the next plain call asks for the following
 * page. getFavoriteSiteDetails instead requests the sites whose ids are the keys of the FAVORITES
 * preferences. Both requests are enqueued, so the handler runs later from the Retrofit callback.
 */
package com.valrorio.installer.activities.sitelist;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrorio.installer.activities.login.LoginNetworkCall;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.realmobject.SiteListModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SitesNetworkCall {
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    private final NetworkOperations networkOperations;

    private final Realm realm = Realm.getDefaultInstance();
    private final NetworkHandler handler;

    SitesNetworkCall(NetworkHandler handler) {
        // Called only for its side effect; its return value is ignored and networkOperations is
        // read from NetworkClient afterwards.
        NetworkClient.getInstance();
        this.networkOperations = NetworkClient.networkOperations;
        this.handler = handler;
    }

    void getSiteDetails(final Context context, final boolean deleteRealm, String searchString) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SITES_INFO", Context.MODE_PRIVATE);
        // Fresh loads and searches start at 0; otherwise the next page follows the stored offset,
        // so a stored 200 gives 300, and with nothing stored the default 0 gives 100.
        final int offset = (deleteRealm || searchString != null) ?
                0 : sharedPreferences.getInt("OFFSET_SITES", 0) + 100;
        // 100 is the page size and must stay in step with the +100 step above.
        networkOperations.getSiteDetails(globalVariables.customerId, 100, offset, searchString).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = LoginNetworkCall.getJsonObject(response.body());
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray sitesArray = jsonObject.getJSONObject("result").getJSONArray("sites");
                            int SiteCount = jsonObject.getJSONObject("result").getInt("total_sites");
                            sharedPreferences.edit().putInt("TOTAL_SITES", SiteCount).apply();
                            // The offset is saved only on success, so a failed page is requested
                            // again next time, and a search or fresh load resets it to 0.
                            sharedPreferences.edit().putInt("OFFSET_SITES", offset).apply();

                            // Old sites are cleared only after a valid response, so a failed
                            // refresh keeps the cached list.
                            if (deleteRealm) {
                                Parser.deleteObject(realm.where(SiteListModel.class).findAll());
                            }
                            new Parser().parseSiteList(sitesArray, context);
                            handler.handle(true);
                        } else handler.handle(false);
                    } else handler.handle(false);

                } catch (JSONException e) {
                    // A missing status, result, sites or total_sites key lands here and is
                    // reported as failure.
                    e.printStackTrace();
                    handler.handle(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handle(false);
            }
        });
    }

    void getFavoriteSiteDetails(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("FAVORITES", Context.MODE_PRIVATE);
        final Set<String> favorites = sharedPreferences.getAll().keySet();
        // With no favorites there is nothing to fetch: success is reported before this method
        // returns and no request is made, so callers still get their callback.
        if (favorites.size() == 0) {
            handler.handle(true);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        JsonArray ids = new JsonArray();

        for (String favorite: favorites){
            // Every key must be an integer site id; a non-numeric key makes parseInt throw
            // NumberFormatException before any request is sent.
            ids.add(Integer.parseInt(favorite));
        }
        // For favorites 3 and 17 the body is {"ids":[3,17]}, in the set's iteration order, which
        // is not sorted.
        jsonObject.add("ids", ids);
        networkOperations.getFavoriteSiteDetails(globalVariables.customerId, jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = LoginNetworkCall.getJsonObject(response.body());
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray sitesArray = jsonObject.getJSONObject("result").getJSONArray("sites");
                            // Unlike getSiteDetails, this neither clears Realm nor changes the
                            // paging offset.
                            new Parser().parseSiteList(sitesArray, context);
                            handler.handle(true);
                        } else handler.handle(false);
                    } else handler.handle(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.handle(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handle(false);
            }
        });
    }

    /**
     * Callback for both requests: true means the sites were parsed or there were no favorites,
     * false covers HTTP errors, a non-success status, bad JSON and network failure.
     */
    public interface NetworkHandler {
        void handle(Boolean successful);
    }
}
