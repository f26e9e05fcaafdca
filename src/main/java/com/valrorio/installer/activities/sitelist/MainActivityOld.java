package com.valrorio.installer.activities.sitelist;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.activities.settings.SettingsActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Site list screen. It shows sites stored in Realm and fetches them from the server when the store
 * is empty or on pull-to-refresh. Nothing loads until coarse location permission is granted.
 */
@Deprecated
public class MainActivityOld extends AppCompatActivity {

    /**
     * Opened when the activity object is created and used by every Realm query on this screen,
     * including the delete in checkIntent.
     */
    Realm realm = Realm.getDefaultInstance();
    RealmResults<SiteListModel> realmResults;

    ListView listView;
    TextView headerView;
    ArrayList<SiteListDataSet> list;
    /**
     * Set once the automatic fetch for an empty store has started. An empty result after that
     * shows the 'no sites' header instead of fetching again.
     */
    Boolean upDateList = false;
    /**
     * True only when started with the refresh extra; it decides whether back returns to the caller
     * or closes the app.
     */
    Boolean multiCustomer = false;

    RelativeLayout permissionLayout;
    final int LOCATION_PERMISSION_REQUEST = 5;

    SwipeRefreshLayout siteListRefresh;
    SiteListArrayAdapter arrayAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        permissionLayout = findViewById(R.id.permissionLayout);
        listView = findViewById(R.id.siteDetailsListView);
        siteListRefresh = findViewById(R.id.siteListRefresh);

        list = new ArrayList<>();
        // The adapter keeps this same list, so readRealm refills it in place and then notifies the
        // adapter.
        arrayAdapter = new SiteListArrayAdapter(this, list);
        listView.setAdapter(arrayAdapter);

        /*When opened with the refresh flag, show a home button on the action bar*/
        checkIntent();
        // Must follow checkIntent: the stored sites are deleted first, so readRealm finds the
        // store empty and fetches the selected customer's sites.
        checkLocationPermission();
    }

    void checkLocationPermission() { // Check for location permission here
        if (isLocationAllowed()) {
            // The header view has to exist before readRealm may add or remove it. It is made once,
            // so the one that readRealm added is the one it removes.
            if (headerView == null) {
                emptyView();
            }
            readRealm();
            onClickListener();
        } else {
            // The answer arrives in onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(MainActivityOld.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    private void checkIntent() {
        Intent intent = getIntent();   // Checking whether the intent has true value for from home page.
        if (intent.getBooleanExtra("refresh", false)) {
            multiCustomer = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // Setting the home button on action bar.
            Parser.deleteObject(realm.where(SiteListModel.class).findAll());    // Deleting all the existing sites from realm and loads the sites corresponding to the customer selected.
        }
        Log.i("Site Refresh", String.valueOf(intent.getBooleanExtra("refresh", false)));    // Check whether the intent has true or false value. (Logs for debugging !);
    }

    private void onClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Rows are built from realmResults in the same order, so the list position indexes
                // the same site.
                SiteListModel model = realmResults.get(position);
                Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                intent.putExtra("SiteId", model.getSiteId());
                intent.putExtra("SiteName", model.getName());
                intent.putExtra("SiteNotes", model.getNotes());
                intent.putExtra("IsCompleted", model.getCompleted());
                startActivity(intent);
                new Analytics(MainActivityOld.this).mixpanelEvent("Site Selected", null);
            }
        });
        siteListRefresh.setEnabled(true);
        siteListRefresh.setColorSchemeColors(getResources().getColor(R.color.themeColor));
        siteListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSiteDetails();
                new Analytics(MainActivityOld.this).mixpanelEvent("Pull To Refresh Site List", null);
            }
        });
    }

    /**
     * Full reload: passing true starts at offset 0 and replaces the stored sites only after a
     * successful response. The spinner is stopped whether the call succeeds or fails.
     */
    private void getSiteDetails() {
        new SitesNetworkCall(new SitesNetworkCall.NetworkHandler() {
            @Override
            public void handle(Boolean successful) {
                if (successful){
                    readRealm();
                    new Analytics(MainActivityOld.this).mixpanelEvent("GET Site List Success", null);
                } else new Analytics(MainActivityOld.this).mixpanelEvent("GET Site List Failed", null);
                siteListRefresh.setRefreshing(false);
            }
        }).getSiteDetails(MainActivityOld.this, true, null);
    }

    private void readRealm() {  // Reads realm and add the details of sites in arrayadapter

        realmResults = realm.where(SiteListModel.class).findAll(); // Reads the sites from local realm stored for all customers.
        list.clear(); // Clears the previous data.

        if (realmResults.size() > 0) { // Checks if site details are present in the local realm.
            for (SiteListModel siteListModel : realmResults) { // Loops through the list to add site details to array adapter.
                SiteListDataSet set = new SiteListDataSet();

                // Concatenating with "" turns the value into a String; a null value shows as the
                // text "null".
                set.setSiteName(siteListModel.getName() + "");   // Sets the site name
                set.setSiteAddress(siteListModel.getAddress() + "");    // Sets the address for the site.
                set.setInstalledCount(siteListModel.getScannedCount() + "");    // Sets the 'installed device' details of a site.
                list.add(set);    // Adds the site details.
            }

            if (listView.getHeaderViewsCount() > 0) {   // Removes the 'NO SITES FOUND' header after loading the available sites.
                listView.removeHeaderView(headerView);
            }
        } else if (!upDateList) {

            getSiteDetails(); // Gets list of sites from backend when local realm is empty.
            siteListRefresh.setRefreshing(true);
            // Set right away so another readRealm before the response arrives does not start a
            // second fetch.
            upDateList = true;
        } else if (listView.getHeaderViewsCount() == 0) {  // Add 'NO SITES FOUND' header view if list is empty.

            if (list.size() == 0)
                listView.addHeaderView(headerView, null, false);
            else listView.removeHeaderView(headerView);
        }
        // Needed after every branch because the backing list was cleared above.
        arrayAdapter.notifyDataSetChanged();
    }

    private void emptyView() {
        headerView = new TextView(this);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        headerView.setTextColor(getResources().getColor(R.color.themeColor));
        headerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        headerView.setTextSize(16);
        headerView.setText(R.string.noSitesFound);
    }

    private void refreshSitesList() { // Refreshes the sites

        Calendar calendar = Calendar.getInstance();
        SharedPreferences sharedPreferences = getSharedPreferences("UPDATED_AT", MODE_PRIVATE);
        long lastSync = sharedPreferences.getLong("SITES", 0);

        Boolean isRefresh = (((calendar.getTimeInMillis() / 1000) - lastSync) > 300);
        if (isRefresh) {
            sharedPreferences.edit().putLong("SITES", calendar.getTimeInMillis() / 1000).apply();
            siteListRefresh.setRefreshing(true);
            getSiteDetails();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so with permission granted the load runs twice;
        // upDateList keeps the empty-store fetch to one.
        if (isLocationAllowed()) { // Checks for LOCATION permission in onResume() method.
            permissionLayout.setVisibility(View.GONE);
            checkLocationPermission();
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
            }
        } else permissionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens this app's system settings page, where the user can grant location after denying the
     * prompt. A public method with a single View argument is the form android:onClick requires.
     */
    public void locationSettingsOnclick(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    boolean isLocationAllowed() { // This method returns true or false regarding LOCATION permission.
        // Only coarse location decides access; fine location is requested too but not required.
        return ContextCompat.checkSelfPermission(MainActivityOld.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only the first result, coarse location, is read. An empty array, as when the prompt
            // is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionLayout.setVisibility(View.GONE);
                checkLocationPermission();
            } else {
                permissionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();   // Returns to the previous screen from where the intent is started with refresh value as true.
                return true;

            case R.id.settings:    // Goes to the settings screen from site list screen.
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                new Analytics(this).mixpanelEvent("Settings Icon Tapped", null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // multiCustomer is set only by the refresh extra. Otherwise finishAffinity closes this
        // activity and the ones below it in the task that share its affinity.
        if (multiCustomer)
            super.onBackPressed();  // Goes back to previous on simply back press.
        else
            finishAffinity(); // Exits the application.
    }
}
