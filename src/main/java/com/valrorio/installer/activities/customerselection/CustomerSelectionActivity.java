/*
 * Lets the signed-in user pick which customer to work under. Each refresh asks the server for
 * customers, restricted to one MSP when mspId is set. It hands the stored CustomerModel records
 * and the result array to Parser, then rebuilds the adapter's list from Realm and labels the first
 * MSP row and the first other row. Tapping an MSP row drills into that MSP's customers. Tapping
 * any other row saves the choice to the stored user record and GlobalVariables, then opens
 * MainActivity. mspId and mspName link drilling down, refreshing, saving and back navigation.
 */
package com.valrorio.installer.activities.customerselection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.realmobject.CustomerModel;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerSelectionActivity extends AppCompatActivity {

    ListView listView;
    SwipeRefreshLayout refreshLayout;

    CustomerArrayAdapter adapter;
    ArrayList<CustomerDataSet> list;

    Realm realm = Realm.getDefaultInstance();

    private final NetworkOperations networkOperations = NetworkClient.getInstance().networkOperations;

    /**
     * Null while the top-level list shows; otherwise the id of the MSP whose customers are listed,
     * sent with every fetch.
     */
    String mspId = null;
    /**
     * Name of the MSP being browsed, used as a prefix when saving; cleared whenever the list
     * returns to the top level.
     */
    String mspName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_selection);

        listView = findViewById(R.id.customerListView);
        refreshLayout = findViewById(R.id.customerPulledRefresh);

        // The adapter keeps this same list object, so later fetches clear and refill it in place
        // and then notify the adapter.
        list = new ArrayList<>();
        adapter = new CustomerArrayAdapter(this, list);
        listView.setAdapter(adapter);

        setRegisterVisibility();
        onClickListener();
    }    // end onCreate

    private void onClickListener() {


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerDataSet customerDataSet = list.get(position);

                // The MSP name is kept while its list shows, so a customer chosen from it is saved
                // as "<MSP name> - <customer name>".
                if (customerDataSet.isMSP()){
                    // An MSP row cannot be chosen itself; its id becomes the filter for the next
                    // fetch.
                    refreshList(customerDataSet.getId());
                    mspName = customerDataSet.getCustomerName();
                }
                else {
                    // The choice is saved before MainActivity starts, so the user record and
                    // GlobalVariables already hold the new customer.
                    updateRealm(position);
                    Intent main = new Intent(getApplicationContext(), MainActivity.class);
                    main.putExtra("refresh", true);
                    startActivity(main);
                    new Analytics(CustomerSelectionActivity.this).mixpanelEvent("Customer Selected", null);
                }
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.themeColor));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                readCustomerList();
                new Analytics(CustomerSelectionActivity.this).mixpanelEvent("Pull To Refresh Customer List", null);
            }
        });
    }

    /**
     * Sets the fetch filter and starts a fetch with the spinner showing. Passing null returns to
     * the top-level list and also clears the MSP name, as back press and onResume do.
     */
    private void refreshList(String mspId){
        this.mspId = mspId;
        if (mspId == null) mspName = null;
        refreshLayout.setRefreshing(true);
        readCustomerList();
    }

    private void setRegisterVisibility(){
        // Hides the register label unless the starting intent sets the registerLabel extra to
        // true; a missing extra counts as false.
        boolean registerLabelVisibility = getIntent().getBooleanExtra("registerLabel", false);
        if (!registerLabelVisibility){
            LinearLayout customerRegisterLayout = findViewById(R.id.registerLabel);
            customerRegisterLayout.setVisibility(View.GONE);
        }
    }// end setRegisterVisibility

    private void readCustomerList(){

        // mspId is read when the call is built, so the fetch uses the filter set just before.
        // Retrofit runs the callback on the main thread, which lets it change the list, adapter
        // and spinner directly.
        networkOperations.getCustomerList(mspId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){

                    try {
                        String responseString = response.body().string();
                        JSONObject responseObject = new JSONObject(responseString);
                        // Only a status of "success" changes anything; any other status leaves the
                        // current list as it is and logs no event.
                        String result = responseObject.getString("status");
                        if (result.equals("success")){
                            JSONArray resultArray = responseObject.getJSONArray("result");

                            // The stored CustomerModel results go to Parser.deleteObject before
                            // the new array is parsed. The rows below are then read back from
                            // Realm, not from the JSON.
                            Parser.deleteObject(realm.where(CustomerModel.class).findAll());
                            new Parser().parseCustomerList(resultArray);

                            list.clear();

                            // The two flags record that a group's header has been placed, so only
                            // the first MSP row and the first non-MSP row in query order get a
                            // label. Example: rows MSP A, MSP B, Shop C give A "MSP Customer", B
                            // no header and C "Other Customer".
                            boolean mspHead = false;
                            boolean otherHead = false;
                            for (CustomerModel customerModel: realm.where(CustomerModel.class).findAll()){
                                CustomerDataSet customerDataSet = new CustomerDataSet();
                                customerDataSet.setId(customerModel.getId());
                                customerDataSet.setCustomerName(customerModel.getName());
                                customerDataSet.setAllowConfig(customerModel.getAllowConfig());
                                customerDataSet.setRequestApproval(customerModel.getRequestApproval());
                                customerDataSet.setMSP(customerModel.isMSP());
                                customerDataSet.setMspId(customerModel.getMspId());

                                if (!mspHead && customerModel.isMSP()){
                                    customerDataSet.setHeaderString("MSP Customer");
                                    mspHead = true;
                                }

                                if (!otherHead && !customerModel.isMSP()){
                                    customerDataSet.setHeaderString("Other Customer");
                                    otherHead = true;
                                }

                                // Inside one MSP's list, the group labels are cleared from every
                                // row.
                                if (mspId != null){
                                    customerDataSet.setHeaderString(null);
                                }


                                list.add(customerDataSet);
                            }
                            adapter.notifyDataSetChanged();
                            new Analytics(CustomerSelectionActivity.this).mixpanelEvent("GET Customer List Success", null);
                        }
                    }
                    catch (IOException | JSONException e){
                        // A read or parse error is only printed; the list stays as it was and the
                        // spinner is still stopped below.
                        e.printStackTrace();
                    }
                }
                else {
                    new Analytics(CustomerSelectionActivity.this).mixpanelEvent("GET Customer List Failed", null);
                }
                // Reached after success, after an unsuccessful status and after a caught parse
                // error alike, so the spinner stops in each of those cases.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                SignInFragment.errorToast(getApplicationContext());
            }
        });

    }// end readCustomerList

    /**
     * Writes the tapped row into the first stored LoggedInUserModel in one transaction, then
     * copies three of its values into GlobalVariables. It expects a logged-in user record to
     * exist.
     */
    private void updateRealm(int position){
        CustomerDataSet customerDataSet = list.get(position);

        Realm userRealm = Realm.getDefaultInstance();
        LoggedInUserModel userModel = userRealm.where(LoggedInUserModel.class).findFirst();

        userRealm.beginTransaction();

        userModel.setCustomerId(customerDataSet.getId());
        userModel.setMspId(customerDataSet.getMspId());
        // For a customer picked from an MSP's list, the saved name is "<MSP name> - <customer name>".
        if (mspName == null) {
            userModel.setCustomerName(customerDataSet.getCustomerName());
        }
        else {
            userModel.setCustomerName(mspName + " - " + customerDataSet.getCustomerName());
        }
        userModel.setAllowConfig(customerDataSet.isAllowConfig());
        userModel.setRequestApproval(customerDataSet.isRequestApproval());

        userRealm.commitTransaction();

        // Only the id, MSP id and allowConfig go into GlobalVariables; the name and
        // requestApproval are kept in the Realm record alone.
        GlobalVariables.getInstance().customerId = customerDataSet.getId();
        GlobalVariables.getInstance().mspId = customerDataSet.getMspId();
        GlobalVariables.getInstance().allowConfig = customerDataSet.isAllowConfig();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen resets to the top-level list and fetches again.
        mspId = null;
        refreshList(null);
    }

    @Override
    public void onBackPressed() {
        // Inside an MSP's list, back goes up to the top-level list. At the top level,
        // finishAffinity closes this activity and those below it in the task.
        if (mspId != null) {
            refreshList(null);
        }
        else {
            finishAffinity();
        }
    }
}    // end class
