/*
 * Shows the devices of one site, grouped and filtered from the local Realm store, and lets the
 * installer page more in from the server, open or scan a device, delete a selected one and toggle
 * the site as a favorite. Intent extras set the site and flags in onCreate. The list is then
 * either rebuilt from stored rows or refetched, and each fetch is parsed, timestamped and redrawn
 * through readDeviceList. readDeviceList turns Realm rows into ScannedListDataSet rows inside the
 * one list the adapter holds. Long-press selection lives in the shared GlobalVariables fields
 * itemPosition, currentTab and selectedTab, and changeMenu reads them to switch the action bar.
 * changeMenu needs the menu that onCreateOptionsMenu stores.
 */
package com.valrorio.installer.activities.devicelist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.approvedevice.ApproveActivity;
import com.valrorio.installer.activities.approvedevice.ApproveNetworkCalls;
import com.valrorio.installer.activities.barcodescanner.ScannerActivity;
import com.valrorio.installer.activities.devicedetails.DeviceDetailsActivityMain;
import com.valrorio.installer.activities.replacedevice.ReplaceActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.realmobject.DevicesModel;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.valrorio.installer.realmobject.SiteListModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListActivity extends AppCompatActivity {

    /**
     * Kept from onCreateOptionsMenu so changeMenu can later show or hide the delete, favorites and
     * info items.
     */
    Menu devicesMenu;
    TextView scannedCount, connectedCount, notConnectedCount;
    ImageView tabLabel;
    ListView listView;
    DeviceListImageArrayAdapter arrayAdapter;
    /**
     * The adapter's backing rows; readDeviceList clears and refills this same instance so
     * notifyDataSetChanged shows the new content.
     */
    ArrayList<ScannedListDataSet> list;
    FloatingActionButton scanDeviceButton;
    /**
     * One Realm instance, taken when the activity is built, serves the queries here and in the
     * Retrofit callbacks, which Retrofit delivers on the Android main thread.
     */
    Realm realm = Realm.getDefaultInstance();
    Calendar calendar = Calendar.getInstance();
    GlobalVariables globalVariables = GlobalVariables.getInstance();
    SwipeRefreshLayout swipeRefresh;
    /**
     * totalCount comes from the intent and is the ceiling for paging; siteId scopes every device
     * query.
     */
    int siteId, totalCount;
    Boolean isCompleted;
    boolean isFavorite;
    NetworkOperations networkOperations = NetworkClient.getInstance().networkOperations;
    CardView scannedCard, connectedCard, notConnectedCard;
    String siteNotes;
    /**
     * Result of the last filter query, also read by tabLabelOnClick for the filtered count it
     * reports.
     */
    RealmResults<DevicesModel> realmResults = null;
    /**
     * Set after the first tab tap, so that onWindowFocusChanged stops snapping the label back to
     * the first tab.
     */
    Boolean viewCreated = false;
    ArrayList<DevicesModel> devicesList;
    LinearLayout emptyView;
    /**
     * Stays 0 until getApprovalStatus succeeds; code 1 hides the scan button, switches the
     * in-progress row to the pending wording and is passed on to each detail screen.
     */
    int approvalStatus = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_list_menu, menu);
        devicesMenu = menu;
        // isFavorite is already set from the intent in onCreate, so the first icon matches the
        // stored favorite state.
        int favoriteIcon = R.drawable.ic_favorite;
        if (isFavorite) {
            favoriteIcon = R.drawable.ic_favorite_filled;
        }
        menu.findItem(R.id.favorites).setIcon(favoriteIcon);
        return true;
    }   // onCreateOptionsMenu

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Concatenating with an empty string turns a missing SiteName extra into the text "null"
        // instead of a null title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("SiteName") + "");

        // initialize the view
        scannedCount = findViewById(R.id.scannedCount);
        connectedCount = findViewById(R.id.connectedCount);
        notConnectedCount = findViewById(R.id.notConnectedCount);
        listView = findViewById(R.id.scannedListView);
        scanDeviceButton = findViewById(R.id.scanDeviceButton);
        scannedCard = findViewById(R.id.scannedTab);
        connectedCard = findViewById(R.id.connectedTab);
        notConnectedCard = findViewById(R.id.notConnectedTab);
        tabLabel = findViewById(R.id.tabLabelView);
        swipeRefresh = findViewById(R.id.scannedPulledRefresh);
        list = new ArrayList<>();
        // The adapter wraps the same list object, so later edits to list need only
        // notifyDataSetChanged.
        arrayAdapter = new DeviceListImageArrayAdapter(this, list);
        listView.setAdapter(arrayAdapter);
        Intent intent = getIntent();
        // Missing extras fall back to 0 or false, so an intent without SiteId queries site 0.
        siteId = intent.getIntExtra("SiteId", 0);
        siteNotes = intent.getStringExtra("SiteNotes");
        totalCount = intent.getIntExtra("TotalCount", 0);
        isCompleted = intent.getBooleanExtra("IsCompleted", false);
        isFavorite = intent.getBooleanExtra("IsFavorite", false);

        // Completed sites never get the scan button; getApprovalStatus also checks isCompleted
        // before it shows the button again.
        if (isCompleted) {
            scanDeviceButton.hide();
        }

        // checkDevicesListValid either shows the stored rows or starts a fetch with the spinner
        // on; updateCount then fills the three tab counts from what Realm holds right now.
        checkDevicesListValid();
        updateCount();
        onClickListener();
    }   // onCreate

    /**
     * CheckDevicesListValid
     */
    private void checkDevicesListValid() {
        // Reads the site's stored row only to get the time of its last fetch.
        SiteListModel listModel = Realm.getDefaultInstance().where(SiteListModel.class).equalTo("siteId", siteId).findFirst();
        // Freshness is judged in whole seconds against a 300 s window: a list stored 120 s before
        // gives 120 < 300, so the stored rows are reused and nothing is fetched. calendar is
        // captured once when the activity is built; upDateTimeRealm stamps the time of each fetch.
        boolean updateDeviceList = ((calendar.getTimeInMillis() / 1000L) - listModel.getListUpdatedAt()) < 300L;
        Log.i("DeviceList()", "Update DeviceList: " + updateDeviceList + " - Updated before: " + ((calendar.getTimeInMillis() / 1000L) - listModel.getListUpdatedAt()));
        if (updateDeviceList) {
            // A fresh list reuses the onResume steps: it shows the first tab from Realm, slides
            // the label, refreshes the counts and asks for the approval status.
            onResume();
        } else {
            // A stale list shows the spinner and runs a full reload, which replaces this site's
            // stored devices.
            swipeRefresh.setRefreshing(true);
            getDeviceList(true);
        }
    }   // checkDevicesListValid

    /**
     * UpDateTimeRealm
     */
    private void upDateTimeRealm() {
        // Writes the current epoch seconds into the site row inside a transaction;
        // checkDevicesListValid compares against this value.
        Realm realm = Realm.getDefaultInstance();
        SiteListModel listModel = realm.where(SiteListModel.class).equalTo("siteId", siteId).findFirst();
        realm.beginTransaction();
        listModel.setListUpdatedAt(Calendar.getInstance().getTimeInMillis() / 1000L);
        realm.commitTransaction();
    }   // upDateTimeRealm

    /**
     * Get Device List to display the devices scanned
     */
    private void getDeviceList(final boolean swipeRefreshed) {

        // A full reload (swipeRefreshed true) starts at offset 0 and replaces stored rows, while
        // paging keeps them and appends the next page.
        int offset = 0;
        if (!swipeRefreshed) {
            // Paging offset is the number of this site's stored devices, whatever the tab shows,
            // and pages are 50 rows. With 50 rows loaded, the next request asks for offset 50.
            offset = realm.where(DevicesModel.class).equalTo("siteId", siteId).findAll().size();
        }
        // Pages are fixed at 50 rows per request.
        networkOperations.getDeviceList(siteId, 50, offset).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        // A body that is not valid JSON throws here, before the delete below, so
                        // the stored rows survive a malformed reply.
                        JSONObject jsonObject = new JSONObject(json);

                        RealmResults<DevicesModel> result = realm.where(DevicesModel.class).equalTo("siteId", siteId).findAll();
                        // Only a full reload wipes this site's devices before parsing; a paged
                        // load keeps them so the new page adds to them.
                        if (swipeRefreshed) {
                            Parser.deleteObject(result);
                        }
                        // After parsing, the list is redrawn from Realm, not from the response, so
                        // the screen shows only what is stored.
                        new Parser().parseDeviceList(jsonObject);
                        upDateTimeRealm();
                        // Any load, the next page included, returns the view to the first tab and
                        // slides the label back to it.
                        readDeviceList(1); // 1 shows the approved devices
                        // for animation
                        tabLabel.animate().setDuration(250L).translationX(scannedCard.getX());
                        updateCount();
                        new Analytics(DeviceListActivity.this).mixpanelEvent("GET Device List Success", null);

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        new Analytics(DeviceListActivity.this).mixpanelEvent("GET Device List Failed", null);
                    }   // try catch
                } else {
                    new Analytics(DeviceListActivity.this).mixpanelEvent("GET Device List Failed", null);
                }   // if else
                // The spinner is cleared after every response, successful or not, which also
                // re-enables paging in the scroll listener.
                swipeRefresh.setRefreshing(false);
            }   // onResponse

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the spinner is reset; stored rows and the view stay as
                // they were.
                swipeRefresh.setRefreshing(false);
            }   // onFailure
        });
    }   // getDeviceList

    /**
     * Sets up the scan button, pull to refresh, list item and scroll listeners
     */
    private void onClickListener() {
        scanDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any long-press selection before leaving, so the action bar is back to its
                // normal look on return.
                globalVariables.itemPosition = -1;
                changeMenu();
                Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                intent.putExtra("SiteId", siteId);
                startActivity(intent);
                new Analytics(DeviceListActivity.this).mixpanelEvent("Scan Device Tapped", null);
            }   // onClick
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.themeColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh always does a full reload and also refreshes the approval
                // status.
                getDeviceList(true);
                getApprovalStatus();

                new Analytics(DeviceListActivity.this).mixpanelEvent("Pull To Refresh Device List", null);
            }   // onRefresh
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                globalVariables.itemPosition = -1;
                changeMenu();
                // The empty-state header is present only while list is empty and is added as not
                // selectable, so position indexes list directly.
                ScannedListDataSet dataSet = list.get(position);

                // The target is chosen by precedence, because later assignments win: the approval
                // summary row opens ApproveActivity, a device to replace opens ReplaceActivity,
                // and any other row opens the details screen.
                Intent intent = new Intent(getApplicationContext(), DeviceDetailsActivityMain.class);

                if (dataSet.isHasToReplace()) {
                    intent = new Intent(getApplicationContext(), ReplaceActivity.class);
                }

                if (dataSet.getApprovalString() != null) {
                    intent = new Intent(getApplicationContext(), ApproveActivity.class);
                }

                // All three targets receive the same extras.
                intent.putExtra("SiteId", siteId);
                intent.putExtra("SiteName", getIntent().getStringExtra("SiteName"));
                intent.putExtra("DeviceId", dataSet.getDeviceId());
                intent.putExtra("SerialNumber", dataSet.getDeviceSerial());
                intent.putExtra("IsCompleted", isCompleted);
                intent.putExtra("HasToReplace", dataSet.isHasToReplace());
                intent.putExtra("ApprovalStatus", approvalStatus);
                startActivity(intent);
                new Analytics(DeviceListActivity.this).mixpanelEvent("Device Selected", null);
            }   // onItemClick
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {

                ScannedListDataSet dataSet = list.get(position);
                // The approval summary row cannot be selected; returning true consumes the long
                // press so no normal click follows.
                if (dataSet.getApprovalString() != null) {
                    return true;
                }
                // Works as a toggle: with row 3 selected, long-pressing row 3 clears the selection
                // to -1, while long-pressing row 5 moves it to 5.
                if (globalVariables.itemPosition == -1) {
                    globalVariables.itemPosition = position;
                } else {
                    if (globalVariables.itemPosition == position) {
                        globalVariables.itemPosition = -1;
                    } else {
                        globalVariables.itemPosition = position;
                    }   // if else
                }

                arrayAdapter.notifyDataSetChanged();
                // Records the tab the selection was made on; changeMenu keeps the edit look only
                // while currentTab still equals it.
                globalVariables.selectedTab = globalVariables.currentTab;
                changeMenu();
                new Analytics(DeviceListActivity.this).mixpanelEvent("Device Long Pressed", null);
                return true;
            }   // onItemLongClick
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging is only checked once scrolling has stopped.
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                // load the next page once the list cannot scroll further down
                if (listView.canScrollList(2)) {
                    return;
                }
                // Skips paging while a load is already running, so a single page is never
                // requested twice at once.
                if (swipeRefresh.isRefreshing()) {
                    return;
                }
                // Paging stops once the site's stored devices reach totalCount, the count passed in
                // by the caller.
                if (totalCount <= realm.where(DevicesModel.class).equalTo("siteId", siteId).findAll().size()) {
                    return;
                }
                // The spinner is turned on first so the check above blocks further requests until
                // this page's response clears it.
                swipeRefresh.setRefreshing(true);
                getDeviceList(false);
            }   // onScrollStateChanged

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }   // onScroll
        });
    }   // onClickListener

    /**
     * Switches the action bar between the normal and the edit look
     */
    void changeMenu() {
        // The bar is first reset to normal colors, then overridden with edit colors only when a
        // row is selected on the current tab. For example, after selecting on tab 1 and switching
        // to tab 2, currentTab 2 differs from selectedTab 1, so the bar is normal and delete is
        // hidden while itemPosition stays set.
        Boolean hideOptions = false;
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        if (globalVariables.itemPosition != -1 && globalVariables.currentTab == globalVariables.selectedTab) {
            hideOptions = true;
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.editColorDark));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.editColorLight)));
        }
        // Delete is visible exactly when favorites and info are hidden.
        devicesMenu.findItem(R.id.delete).setVisible(hideOptions);
        devicesMenu.findItem(R.id.favorites).setVisible(!hideOptions);
        devicesMenu.findItem(R.id.info).setVisible(!hideOptions);
    }   // changeMenu

    /**
     * Ontab clicked label changed
     *
     * @param view view
     */
    public void tabLabelOnClick(View view) {
        // The tapped card is identified by its resource entry name, so renaming a tab id in the
        // layout breaks the match and falls through to the log.
        switch (getResources().getResourceEntryName(view.getId())) {
            case "scannedTab":
                tabLabel.animate().setDuration(250L).translationX(scannedCard.getX());
                readDeviceList(1); // 1 shows the approved devices
                break;
            case "connectedTab":
                tabLabel.animate().setDuration(250L).translationX(connectedCard.getX());
                readDeviceList(2); // 2 for connected devices
                break;
            case "notConnectedTab":
                tabLabel.animate().setDuration(250L).translationX(notConnectedCard.getX());
                readDeviceList(3); // 3 for not connected devices
                break;
            default:
                Log.i("SwitchCase", "Error Occurred");
                break;
        }   // switch case
        // Runs after readDeviceList because the filter call changes currentTab, which decides the
        // edit look.
        changeMenu();
        viewCreated = true;

        HashMap<String,Object> mixpanelProperties = new HashMap<>();
        mixpanelProperties.put("Filter type", getResources().getResourceEntryName(view.getId()));
        // realmResults holds the query of the filter just applied, so the reported count is that
        // tab's size, not counting the summary row.
        mixpanelProperties.put("Filtered device count", realmResults.size());
        new Analytics(this).mixpanelEvent("Filter Device List", mixpanelProperties);
    }   // tabLabelOnClick

    /**
     * UpdateCount
     */
    private void updateCount() {
        // Scanned counts every stored device of the site, approved or not; connected is
        // deviceStatus 5 and not connected is every other status, so the last two always add up to
        // the first.
        RealmResults<DevicesModel> devices = realm.where(DevicesModel.class).equalTo("siteId", siteId).findAll();
        scannedCount.setText(devices.size() + "");
        devices = realm.where(DevicesModel.class).equalTo("siteId", siteId).equalTo("deviceStatus", 5).findAll();
        connectedCount.setText(devices.size() + "");
        devices = realm.where(DevicesModel.class).equalTo("siteId", siteId).notEqualTo("deviceStatus", 5).findAll();
        notConnectedCount.setText(devices.size() + "");
    }   // updateCount

    /**
     * @param filter 1 for approved devices, 2 for connected devices and 3 for not connected devices
     */
    private void readDeviceList(int filter) {

        // Only the first tab limits rows to approved devices; all three sort by replaceStatus
        // descending, and the first tab then by updatedAt ascending.
        switch (filter) {
            // 1st filter for showing the approved devices
            case 1:
                realmResults = realm.where(DevicesModel.class).equalTo("siteId", siteId)
                         .equalTo("approved", true).sort("replaceStatus", Sort.DESCENDING, "updatedAt", Sort.ASCENDING).findAll();
                break;
            // 2nd filter for showing connected devices only
            case 2:
                realmResults = realm.where(DevicesModel.class).equalTo("siteId", siteId)
                        .equalTo("deviceStatus", 5).sort("replaceStatus", Sort.DESCENDING).findAll();
                break;
            // 3rd filter for showing the devices that are not connected
            case 3:
                realmResults = realm.where(DevicesModel.class).equalTo("siteId", siteId)
                        .notEqualTo("deviceStatus", 5).sort("replaceStatus", Sort.DESCENDING).findAll();
                break;
            default:
                Log.i("DeviceListActivity()", "Invalid filter");
                break;
        }   // switch case
        // Copies the live results into a plain list before the loop.
        devicesList = new ArrayList<>(realmResults);
        // Labels are picked by replaceStatus used as an index, so statuses 0 to 3 map to these
        // four entries in order.
        String[] actionTypeString = {"NULL", "Replace device", "Replacement in progress", "Replacement completed"};
        // currentTab is updated here, so every redraw, the post-fetch one included, moves the
        // selection check onto the tab shown.
        globalVariables.currentTab = filter;
        list.clear();

        Log.i("read Realm", "Size: " + devicesList.size());

        // othersShown starts at 1 so the Others header appears only after an Action required
        // header. For example, with hasToReplace true, true, false, false, row 0 gets Action
        // required, row 2 gets Others and gap ends at 2; with no replace rows there are no headers
        // and gap stays 0.
        int actionRequiredShown = 0;
        int gap = 0;
        int othersShown = 1;
        for (DevicesModel deviceModel : devicesList) {
            ScannedListDataSet dataSet = new ScannedListDataSet();
            dataSet.setDeviceId(deviceModel.getId());
            dataSet.setDeviceName(deviceModel.getName());
            dataSet.setDeviceMAC(deviceModel.getMacAddress() + "");
            dataSet.setDeviceSerial(deviceModel.getSerialNumber() + "");
            dataSet.setDeviceModel(deviceModel.getDeviceModel() + "");
            dataSet.setDeviceType(deviceModel.getDeviceType());
            dataSet.setHasToReplace(deviceModel.getReplaceStatus() != 0);
            dataSet.setActionTypeText(actionTypeString[deviceModel.getReplaceStatus()]);
            dataSet.setConnectionProgress(progressState(deviceModel.getDeviceStatus()));
            dataSet.setInstallerId(deviceModel.getInstallerId());
            dataSet.setInstalledImage(deviceModel.getInstalledImage());
            if (actionRequiredShown == 0 && deviceModel.hasToReplace()) {
                dataSet.setSectionHeader(getString(R.string.action_required));
                actionRequiredShown = 1;
                othersShown = 0;
            }   // if
            if (othersShown == 0 && !deviceModel.hasToReplace()) {
                dataSet.setSectionHeader(getString(R.string.others));
                othersShown = 1;
            }   // if
            if (deviceModel.hasToReplace()) {
                // index right after the last device that has to be replaced
                gap = list.size() + 1;
            }   // if
            list.add(dataSet);
        }   // for each

        // Counts unapproved devices of the site whatever their status; they are not listed one by
        // one but summarized in a single row.
        int noApproveListSize = realm.where(DevicesModel.class).equalTo("siteId", siteId)
                .equalTo("approved", false).findAll().size();
        Log.i("Realm Count", noApproveListSize + "/no approved");

        // The summary row goes in at gap, right after the last replace row or at the top if there
        // is none. It carries the In progress header and the approval wording, which becomes the
        // pending wording when approvalStatus is 1.
        if (noApproveListSize != 0) {
            ScannedListDataSet dataSet = new ScannedListDataSet();
            String sectionName = getString(R.string.in_progress);
            dataSet.setSectionHeader(sectionName);
            String string = getResources().getQuantityString(R.plurals.devices_requires_approval, noApproveListSize, noApproveListSize);
            if (approvalStatus == 1) {
                string = getResources().getQuantityString(R.plurals.approval_is_pending, noApproveListSize, noApproveListSize);
            }
            dataSet.setApprovalString(string);
            list.add(gap, dataSet);
            // If a row follows the summary, it gets the Others header. With gap 0 that is the
            // first device row, and with gap 2 it is the device that was already labelled Others.
            if (gap + 1 != list.size()) {
                ScannedListDataSet nextDataSet = list.get(gap + 1);
                nextDataSet.setSectionHeader(getString(R.string.others));
            }   // if

        }   // if noApproveListSize

        // Any previous empty header is removed before deciding again; the summary row counts
        // toward list, so a site with only unapproved devices does not show the empty view.
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(emptyView);
        }   // if
        if (list.size() == 0) {
            createEmptyView();
        }   // if

        arrayAdapter.notifyDataSetChanged();
    }   // readDeviceList

    /**
     * CreateEmptyView
     */
    private void createEmptyView() {
        // The guard keeps a second empty header from being added; it is added as not selectable
        // and its reference is kept for removal.
        if (listView.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             emptyView = (LinearLayout) inflater.inflate(R.layout.empty_layout, null);
            listView.addHeaderView(emptyView, null, false);
        }   // if
    }   // createEmptyView

    /**
     * @param i connection state of the device
     * @return progress value, -1 for an unknown state
     */
    int progressState(int i) {
        // Codes 0 and 1 are swapped and 2 to 5 pass through unchanged; any other code gives -1.
        // For example, status 0 gives progress 1 and status 5 gives 5.
        int progress = -1;
        switch (i) {
            case 0:
                progress = 1;
                break;
            case 1:
                progress = 0;
                break;
            case 2:
                progress = 2;
                break;
            case 3:
                progress = 3;
                break;
            case 4:
                progress = 4;
                break;
            case 5:
                progress = 5;
                break;
            default:
                Log.i("progressState", "invalid connection type");
        }   // switch case
        return progress;
    }   // progressState

    /**
     * Sizes the tab label to the tab width once the layout has been measured
     *
     * @param hasFocus boolean
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change because the card width is known only after layout; the label
        // always takes the first card's width.
        ViewGroup.LayoutParams buttonParams = tabLabel.getLayoutParams();
        buttonParams.width = scannedCard.getWidth();
        tabLabel.setLayoutParams(buttonParams);
        if (!viewCreated) {
            // Before any tab tap the label jumps to the first tab with no animation.
            tabLabel.animate().setDuration(0L).translationX(scannedCard.getX());
        }   // if
    }   // onWindowFocusChanged

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.info:
                displayInfo();
                new Analytics(DeviceListActivity.this).mixpanelEvent("Info Icon Tapped", null);
                return true;
            case R.id.favorites:
                // The icon is chosen from the old value before it is flipped, so it shows the new
                // state.
                int favoriteIcon = R.drawable.ic_favorite_filled;
                if (isFavorite) {
                    favoriteIcon = R.drawable.ic_favorite;
                }
                isFavorite = !isFavorite;
                item.setIcon(favoriteIcon);
                // The new state is written both to the site row in Realm and to the FAVORITES
                // preferences keyed by the site id text.
                Realm realm = Realm.getDefaultInstance();
                SiteListModel listModel = realm.where(SiteListModel.class).equalTo("siteId", siteId).findFirst();
                realm.beginTransaction();
                listModel.setFavorite(isFavorite);
                listModel.setFavoriteString(isFavorite + "");
                realm.commitTransaction();
                SharedPreferences favorites = getSharedPreferences("FAVORITES", Context.MODE_PRIVATE);
                favorites.edit().putBoolean(siteId + "", isFavorite).apply();
                // Unfavoriting first writes false and then removes the key, so only favorite sites
                // are left as keys.
                if (!isFavorite) {
                    favorites.edit().remove(siteId + "").apply();
                }   // if
                return true;
            case R.id.delete:
                // The spinner stays on until the delete response triggers a reload or the call
                // fails.
                swipeRefresh.setRefreshing(true);
                deleteDevice();
                new Analytics(this).mixpanelEvent("Delete Icon Tapped", null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }   // switch case
    }   // onOptionsItemSelected

    /**
     * DisplayInfo
     */
    private void displayInfo() {
        Context context = DeviceListActivity.this;
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        LayoutInflater inflater = getLayoutInflater();
        View sheetView = inflater.inflate(R.layout.notes_layout, null);
        mBottomSheetDialog.setContentView(sheetView);
        BottomSheetBehavior.from((View) sheetView.getParent());
        mBottomSheetDialog.dismiss();
        TextView notesTestView = sheetView.findViewById(R.id.notesTestView);
        // Notes stored as the text "null" show the notes_error string in their place.
        notesTestView.setText(siteNotes.equals("null") ? context.getString(R.string.notes_error) : siteNotes);
        mBottomSheetDialog.show();
    }   // displayInfo

    /**
     * ToastError
     */
    public void toastError() {
        Snackbar.make(scanDeviceButton, "Sorry, you do not have permissions to add/edit the device name", Snackbar.LENGTH_LONG).show();
    }   // toastError

    /**
     * Delete selected device
     */
    private void deleteDevice() {
        // itemPosition indexes list; delete is shown only while a selection exists on the current
        // tab.
        final int deviceId = list.get(globalVariables.itemPosition).getDeviceId();
        networkOperations.deleteDevice(deviceId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Removes the deleted device locally, then refetches the site list.
                    Parser.deleteObject(realm.where(DevicesModel.class).equalTo("id", deviceId).findAll());
                    // The full reload replaces the stored rows and clears the spinner when it
                    // answers.
                    getDeviceList(true);
                    SiteListModel listModel = realm.where(SiteListModel.class).equalTo("siteId", siteId).findFirst();
                    realm.beginTransaction();
                    // The site's scanned count is lowered by exactly one for the removed device.
                    listModel.setScannedCount(listModel.getScannedCount() - 1);
                    realm.commitTransaction();
                } else {
                    swipeRefresh.setRefreshing(false);
                }   // if else
                // Any response clears the selection; on a network failure the selection is kept
                // and a toast is shown.
                globalVariables.itemPosition = -1;
                arrayAdapter.notifyDataSetChanged();
                changeMenu();
            }   // onResponse

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getApplicationContext(),"Delete Failed",Toast.LENGTH_SHORT).show();
            }   // onFailure
        });
    }   // deleteDevice

    /**
     * GetApprovalStatus
     */
    private void getApprovalStatus() {
        LoggedInUserModel loggedInUserModel = realm.where(LoggedInUserModel.class).findFirst();
        // Users who do not need approval never query it, so approvalStatus keeps its current
        // value.
        if (!loggedInUserModel.getRequestApproval()) {
            return;
        }   // if loggedInUserModel
        ApproveNetworkCalls approveNetworkCalls = new ApproveNetworkCalls(this);
        approveNetworkCalls.getApprovalStatus(siteId, new ApproveNetworkCalls.ApproveHandler() {
            @Override
            public void handle(Boolean succeeded, int approvalCode, String approvalText) {
                // A failed query leaves approvalStatus and the button as they were.
                if (succeeded) {
                    approvalStatus = approvalCode;
                    // Code 1 hides the scan button; any other code shows it, but only for sites
                    // that are not completed.
                    if (approvalCode == 1) {
                        scanDeviceButton.hide();
                    } else if (!isCompleted) {
                        scanDeviceButton.show();
                    }   // if else
                }   // if succeeded
            }   // handle
        });
    }   // getApprovalStatus

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen redraws the first tab from Realm without fetching the list;
        // the summary row reads approvalStatus here, so a new value appears on the next redraw.
        readDeviceList(1); // 1 shows the approved devices
        // for animation
        tabLabel.animate().setDuration(250L).translationX(scannedCard.getX());
        updateCount();
        getApprovalStatus();
    }   // onResume

    @Override
    public void onBackPressed() {
        // With a row selected, the first back press only clears the selection and a second one
        // leaves the screen.
        if (globalVariables.itemPosition == -1) {
            super.onBackPressed();
        } else {
            globalVariables.itemPosition = -1;
            arrayAdapter.notifyDataSetChanged();
        }   // if else
        changeMenu();
    }   // onBackPressed
}   // DeviceListActivity
