/*
 * Finds which of the servers listed in R.array.server_url know a phone number, by sending the same
 * request to each server in turn and collecting the list positions of those that answer
 * positively. The walk runs by recursion from each response callback: iterateServerUrl moves the
 * shared GlobalVariables.server_url to the next entry and refetches NetworkClient's operations,
 * and the method calls itself again until the list ends. At that point the URL is set back to the
 * first entry and the handler receives the collected positions. clusterHasInstaller also keeps its
 * result in shared preferences keyed by phone number, so a later call can skip the network.
 */
package com.valrorio.installer.activities.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.valrorio.installer.R;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ClusterNetworkCall {
    public interface ClusterHandler {
        /**
         * success is true only when at least one server position was collected; on a network
         * failure or a body that can't be read, cluster and error are both null.
         */
        void handle(Boolean success, ArrayList<Integer> cluster, String error);
    }

    private final ClusterHandler handler;
    private final Context context;
    private NetworkOperations networkOperations;
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    /**
     * Shared by both walks and filled across the recursive calls, one position per server that
     * answered positively.
     */
    private final ArrayList<Integer> cluster = new ArrayList<>();

    private final String[] serverList;

    ClusterNetworkCall(Context context, ClusterHandler handler) {
        this.context = context;
        this.handler = handler;
        serverList = context.getResources().getStringArray(R.array.server_url);
        // Every walk starts at the first server, because iterateServerUrl finds the current
        // position by looking server_url up in serverList.
        globalVariables.server_url = serverList[0];
        NetworkClient.getInstance();
        // networkOperations is read only after NetworkClient.getInstance() has run, the same order
        // iterateServerUrl follows after each URL change.
        networkOperations = NetworkClient.networkOperations;
    }

    //
    // This function is used to register a dummy-user that has the provided phone number
    // We make this call to all the clusters in the list, and the ones which respond
    // with success or INS001 are added to a list, which will make our cluster
    //
    @Deprecated
    void registerFakeUser(final EditText firstName,
                       final EditText lastName,
                       final EditText countryCode,
                       final EditText phoneNo) {
        networkOperations.registerUser(LoginNetworkCall.registerBody(firstName, lastName, countryCode, phoneNo))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String error = null;
                        try{
                            if(response.isSuccessful()){
                                JSONObject jsonObject = LoginNetworkCall.getJsonObject(response.body());
                                // The value added is the current URL's position in serverList;
                                // with three servers and the second one current, 1 is added.
                                if(jsonObject.getString("status").equals("success"))
                                    cluster.add(Arrays.asList(serverList).indexOf(globalVariables.server_url));
                            }
                            else{
                                JSONObject error_object = LoginNetworkCall.getJsonObject(response.errorBody());
                                if(error_object.getString("code").equals("INS001"))
                                    cluster.add(Arrays.asList(serverList).indexOf(globalVariables.server_url));
                                // error is local to this response, so the handler only ever
                                // receives the error from the last server's reply.
                                error = LoginNetworkCall.getResourceString(error_object.getString("code"), context);
                            }
                            // Recurses with the same fields while servers remain; only the final
                            // response reaches the handler.
                            if(iterateServerUrl())
                                registerFakeUser(firstName, lastName, countryCode, phoneNo);
                            else
                                handler.handle(cluster.size() > 0, cluster, error);
                        } catch (JSONException e) {
                            // A body that can't be read ends the walk as a failure.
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

    //
    // This function is used to query the cluster
    // The function makes calls to the cluster urls and looks for
    // "result" key in the response body.
    //
    void clusterHasInstaller(final EditText countryCode,
                                    final EditText phoneNo,
                                    final boolean updateNeeded){

        // Country code text is joined directly in front of the number returned by
        // LoginNetworkCall.getPhoneNo, and that string is the key for both the request and the
        // cache.
        final String phoneNumber = countryCode.getText().toString() + LoginNetworkCall.getPhoneNo(phoneNo);

        final ArrayList<Integer> cache_cluster = cacheClusterData(phoneNumber, null);
        // A cached list is used only when it is non-empty and updateNeeded is false; otherwise
        // every server is queried again.
        if(cache_cluster.size() > 0 && !updateNeeded){
            handler.handle(true, cache_cluster, "Cached data");
            return;
        }


        networkOperations.hasInstaller(phoneNumber).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()){
                        JSONObject object = LoginNetworkCall.getJsonObject(response.body());
                        if(object.getBoolean("result"))
                            cluster.add(Arrays.asList(serverList).indexOf(globalVariables.server_url));
                    }
                    if(iterateServerUrl())
                        clusterHasInstaller(countryCode, phoneNo, updateNeeded);
                    else {
                        // INS005 is looked up only when no server reported the number.
                        final String error = cluster.size() == 0 ? LoginNetworkCall.getResourceString("INS005", context) : null;
                        if(cluster.size() > 0)
                            cacheClusterData(phoneNumber, cluster);
                        handler.handle(cluster.size() > 0, cluster, error);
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
     * Works in two modes: a null clusterid reads the stored list (empty if the number has no
     * entry), while a non-null clusterid stores it in its toString form, for example "[0, 2]", and
     * returns null.
     */
    private ArrayList<Integer> cacheClusterData(String phoneNumber, ArrayList<Integer> clusterid){
        final SharedPreferences sharedPref = context.getSharedPreferences("CLUSTER_INFO_UPDATED", Context.MODE_PRIVATE);
        ArrayList<Integer> output = new ArrayList<>();
        if(clusterid==null){
            // Read the cluster list stored for this phone number, e.g. "[0, 2]"
            if(sharedPref.contains(phoneNumber)){
                String oldClusterdata = sharedPref.getString(phoneNumber,"[]");
                // For "[0, 2]" the brackets are stripped to "0, 2", splitting gives "0" and " 2",
                // and trim before parseInt yields 0 and 2.
                String[] olddata =  oldClusterdata.replace("[", "").replace("]", "").split(",");
                for(String temp:olddata)
                    output.add(Integer.parseInt(temp.trim()));

            }else{
                return output;
            }
        }
        else {
            sharedPref.edit().putString(phoneNumber, clusterid.toString()).apply();
            return null;
        }
        return output;
    }


    /**
     * Returns true after moving to the next server, or false once the last server has been used.
     */
    private boolean iterateServerUrl() {
        final int index = Arrays.asList(serverList).indexOf(globalVariables.server_url);
        //
        // If the list of server urls is bigger
        // i.e. we haven't reached the end
        // we switch the global server url to the next one,
        // refresh the network operations and return true
        //
        if(serverList.length > (index + 1)) {
            globalVariables.server_url = serverList[index + 1];
            NetworkClient.getInstance();
            this.networkOperations = NetworkClient.networkOperations;
            return true;
        }
        // Leaves the first server selected once the walk ends, so the next walk starts from the
        // beginning of the list.
        globalVariables.server_url = serverList[0];
        NetworkClient.getInstance();
        this.networkOperations = NetworkClient.networkOperations;
        return false;
    }
}
