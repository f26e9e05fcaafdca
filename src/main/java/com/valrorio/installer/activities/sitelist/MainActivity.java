/*
 * Hosts the sites screen: a non-swipeable three-page pager driven by a bottom navigation bar, a
 * toolbar search, and a location-permission gate. Submitting a search, collapsing it and getting a
 * location fix all go through updateFragments, which writes the search text into each attached
 * ListFragment and re-runs its Realm query. A submitted search also asks the server for matching
 * sites and applies the query again when the reply arrives. While location permission is missing a
 * permission layout replaces the lists; once it is granted the lists are shown and a location
 * lookup fills zipCode, which ListFragment reads for its zip-code page. An intent extra "refresh"
 * deletes the stored sites on creation.
 */
package com.valrorio.installer.activities.sitelist;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.settings.SettingsActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.LocationManager;
import com.valrorio.installer.common.NonSwipeableViewPager;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.realmobject.SiteListModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    Realm realm;
    NonSwipeableViewPager viewPager;
    BottomNavigationView bottomNavigation;
    MainPageAdapter adapter;
    MenuItem searchMenu;

    /**
     * Null until the first location callback; ListFragment's page 1 filters by it.
     */
    String zipCode;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final int LOCATION_PERMISSION_REQUEST = 5;

    public MainActivity() {
        // Realm instance used by checkIntent to delete stored sites.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchMenu is kept so the bottom navigation can hide it and the search callback can
        // check whether it is still expanded.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        /* Search view */
        searchView(menu.findItem(R.id.top_bar_search));
        searchMenu = menu.findItem(R.id.top_bar_search);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);
        viewPager = findViewById(R.id.listViewPager);
        bottomNavigation = findViewById(R.id.bottomNavigation);

        adapter = new MainPageAdapter(getSupportFragmentManager(), getApplicationContext(), 3);
        // The pager has three pages; with an offscreen limit of 2 all of them stay created, so
        // updateFragments and swipeRefresh reach every list page.
        viewPager.setAdapter(adapter);

        /* Keep all pages alive */
        viewPager.setOffscreenPageLimit(2);

        // Runs before any list page reads Realm, so after a refresh request the pages find an
        // empty database and start their first fetch.
        checkIntent();

        /* Bottom Navigation Bar */
        bottomNavigation();

        // The result arrives in onRequestPermissionsResult; onResume also checks the permission
        // and updates the view.
        checkLocationPermission();
    }

    private void bottomNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Search is hidden on the settings tab and shown on the others.
                searchMenu.setVisible(!(menuItem.getItemId() == R.id.action_settings));

                switch (menuItem.getItemId()) {
                    case R.id.action_all:
                        getSupportActionBar().setTitle(getText(R.string.all_sites));
                        // Page indexes follow the tab order; false switches pages without the
                        // scroll animation.
                        viewPager.setCurrentItem(0, false);
                        break;

                    case R.id.action_favorites:
                        getSupportActionBar().setTitle(getText(R.string.favorites));
                        viewPager.setCurrentItem(1, false);
                        break;

                    case R.id.action_settings:
                        getSupportActionBar().setTitle(getText(R.string.settings));
                        viewPager.setCurrentItem(2, false);
                        break;

                    default:break;
                }
                return true;
            }
        });
    }

    /* Search View */
    private void searchView(final MenuItem searchItem) {
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // The query listener is attached again on each expand of the search item.
                final SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setQueryHint("Search");
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.d("Clients()", "Search Text: " + query);
                        /* An empty query is passed on as null */
                        if (query.length() == 0) {
                            query = null;
                        }

                        getSitesSearch(query);

                        // The local Realm filter is applied at once, before the server replies.
                        updateFragments(query);
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("Search text", query);
                        new Analytics(getApplicationContext()).mixpanelEvent("Sites Search Expanded", properties);
                        // Returning false lets SearchView run its default submit action as well.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
                return true;
            }

            // Called when SearchView is Collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                  /* To clear search results */
                new Analytics(getApplicationContext()).mixpanelEvent("Sites Search Collapsed", null);
                // Null clears the search filter and brings back the action-required rows.
                updateFragments(null);
                return true;
            }
        });
    }

    /**
     * Shows the spinner on every list page, fetches sites matching the query, and on reply stops
     * the spinner and re-applies the query. A null query does nothing, so an empty submit only
     * filters locally.
     */
    private void getSitesSearch(final String query) {
        if (query == null)
            return;

        swipeRefresh(true);
        SitesNetworkCall sitesNetworkCall = new SitesNetworkCall(new SitesNetworkCall.NetworkHandler() {
            @Override
            public void handle(Boolean status) {
                swipeRefresh(false);
                /* on Search completion, update listViews, unless the search was closed meanwhile */
                if (searchMenu.isActionViewExpanded()) {
                    updateFragments(query);
                }
                String logString = "GET Site Search List " + (status ? "Success" : "Failed");
                new Analytics(MainActivity.this).mixpanelEvent(logString, null);
            }
        });
        sitesNetworkCall.getSiteDetails(this, false, query);
    }

    /**
     * Fragments are matched by simple class name, and each ListFragment's swipeRefresh must
     * already exist, which is the case once its view has been created.
     */
    private void swipeRefresh(boolean enable) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals("ListFragment")) {
                ListFragment listFragment = (ListFragment) fragment;
                listFragment.swipeRefresh.setRefreshing(enable);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The search text must be set before readRealm, since readRealm reads it for both the name
     * filter and the action-row check.
     */
    private void updateFragments(String searchString) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals("ListFragment")) {
                ListFragment listFragment = (ListFragment) fragment;
                /* Update the results in Listview */
                listFragment.searchString = searchString;
                listFragment.readRealm();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void getLocation() {
        new LocationManager(this, new LocationManager.LocationCallback() {
            @Override
            public void location(double latitude, double longitude, String state, String city, String zipCode) {
                Log.d("Location", latitude + "/" + longitude + "/" + state + "/" + city + "/" + zipCode);
                // Passing null here also clears any search text that was being shown.
                MainActivity.this.zipCode = zipCode;
                updateFragments(null);
            }
        });
    }

    private void checkIntent() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("refresh", false)) {
            // Removes every stored site so the lists are rebuilt from the server.
            Parser.deleteObject(realm.where(SiteListModel.class).findAll());
        }
        Log.i("Site Refresh", "" + intent.getBooleanExtra("refresh", false));
    }

    /**
     * Records the current time in seconds under SITES when the stored time is more than 10 seconds
     * old, e.g. stored 1000 and now 1015 gives 15 > 10, so 1015 is saved.
     */
    private void refreshSitesList() {
        Calendar calendar = Calendar.getInstance();
        SharedPreferences sharedPreferences = getSharedPreferences("UPDATED_AT", MODE_PRIVATE);

        long sitesTime = sharedPreferences.getLong("SITES", 0);
        boolean refresh = ((calendar.getTimeInMillis() / 1000) - sitesTime) > 10;
        if (refresh) {
            sharedPreferences.edit().putLong("SITES", calendar.getTimeInMillis() / 1000).apply();
        }
    }

    /**
     * Opens this app's system settings page so the user can grant location there; the View
     * parameter is the signature that an XML onClick attribute requires.
     */
    public void locationSettingsOnclick(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Description: Update the view according to the Location Permission status
     */
    private void updateView(boolean status) {
        // Exactly one of the two layouts is visible: the lists when status is true, the permission
        // layout otherwise.
        RelativeLayout permissionLayout = findViewById(R.id.permissionLayout);
        RelativeLayout parentLayout = findViewById(R.id.parentLayout);

        int permissionLayoutVS = status ? View.GONE : View.VISIBLE;
        int parentLayoutVS = status ? View.VISIBLE : View.GONE;

        parentLayout.setVisibility(parentLayoutVS);
        permissionLayout.setVisibility(permissionLayoutVS);

        // A location lookup is only started when permission is granted, so zipCode stays unset
        // otherwise.
        if (status) {
            getLocation();
        }
    }

    /**
     * Description: Requests the location permission if it is not granted yet
     */
    private void checkLocationPermission() {
        // Only coarse location is checked, but both coarse and fine are requested below.
        if (isLocationAllowed())
            return;

        String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permission, LOCATION_PERMISSION_REQUEST);
    }

    /**
     * Description: Checks the given permission status
     */
    private boolean isLocationAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST:
                // Only the first result, coarse location in the requested order, decides; an empty
                // result array, as when the request is cancelled, counts as denied.
                boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                updateView(permissionGranted);
                break;

            default:
                Log.i("Invalid", "requestCode");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed and so closes the task's activities.
                onBackPressed();
                return true;

            case R.id.settings:
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                new Analytics(this).mixpanelEvent("Settings Icon Tapped", null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so permission granted from the settings page shows the lists
        // when the user returns.
        updateView(isLocationAllowed());
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task instead of just
        // going back one step.
        finishAffinity();
    }
}
