/*
 * Lists the serial numbers of one site's devices that are not yet approved and lets the user ask
 * for their approval. onCreate reads the site name, id and approval status from the launching
 * intent and binds an adapter to the list field. It then calls updateView to set the pending or
 * rejected UI from approvalStatus, and readRealm to fill the list from the local Realm store. The
 * button handler sends that same list through ApproveNetworkCalls, and on success the callback
 * stores the returned status and reruns updateView.
 */
package com.valrorio.installer.activities.approvedevice;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.installer.R;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.realmobject.DevicesModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ApproveActivity extends AppCompatActivity {
    /**
     * Site whose devices are queried and sent; it is 0 when the intent has no SiteId extra.
     */
    int siteId;
    ListView listView;
    /**
     * Read by updateView: 1 means pending and 3 means rejected, while any other value, 0 by
     * default, hides the rejection view and leaves the button enabled.
     */
    int approvalStatus = 0;

    /**
     * The same list object is both the adapter's backing data and the payload sent by
     * requestApproval.
     */
    ArrayList<String> list;
    ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String SiteName = getIntent().getStringExtra("SiteName");
        this.getSupportActionBar().setTitle(SiteName);

        //Populate list view
        listView = findViewById(R.id.approvalListView);
        list =  new ArrayList<String>();
        // The adapter wraps list directly, so items added later show only after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(ApproveActivity.this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);


        // Both extras must be read before updateView and readRealm, which depend on them.
        approvalStatus = getIntent().getIntExtra("ApprovalStatus", 0);
        siteId = getIntent().getIntExtra("SiteId", 0);

        Analytics analytics = new Analytics(this);
        analytics.mixpanelEvent("Device approval activity launched", null);
        updateView();
        readRealm();
    }

    private void updateView()
    {
        // 1 = approval pending, 3 = approval rejected
        boolean isPending = approvalStatus == 1;
        boolean isRejected = approvalStatus == 3;

        findViewById(R.id.rejectionView).setVisibility(isRejected ? View.VISIBLE : View.GONE);

        // While pending, the button is disabled and drawn at half opacity so a second request
        // cannot be sent; status 3, for example, shows the rejection view with the button enabled
        // at full opacity.
        findViewById(R.id.approvalButton).setEnabled(!isPending);
        findViewById(R.id.approvalButton).setAlpha(isPending ? 0.5f : 1f);

        ((TextView)findViewById(R.id.approvalStatusTextView)).setText(isPending?
                R.string.approval_is_pending : R.string.devices_that_require_approval);

    }

    /**
     * Queries the default Realm for devices with this siteId whose approved flag is false and
     * appends each serial number; list is never cleared first, so every call adds to what is
     * already there.
     */
    private void readRealm() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<DevicesModel> deviceModels = realm.where(DevicesModel.class).equalTo("siteId", siteId).equalTo("approved", false).findAll();
        for (DevicesModel deviceModel : deviceModels) {
            list.add(deviceModel.getSerialNumber());
        }
        // Needed because the data changed through the list rather than through the adapter.
        adapter.notifyDataSetChanged();
        Log.i("readRealm", "Size: " + deviceModels.size());
    }

    /*
        Click Actions
    */

    public void requestApproval(View view) {
        // Sends every serial number currently listed. The callback runs later, so the tap event
        // below is logged before the result event. On success, the status from the network class
        // replaces the field and refreshes the view, and failure only logs an event.
        new ApproveNetworkCalls(this).requestApproval(siteId, list, new ApproveNetworkCalls.ApproveHandler() {
            @Override
            public void handle(Boolean success, int approvalStatus, String message) {
                if(success) {
                    ApproveActivity.this.approvalStatus = approvalStatus;
                    updateView();
                    Toast.makeText(getApplicationContext(), "Requested for approval", Toast.LENGTH_SHORT).show();
                }
                Analytics analytics = new Analytics(ApproveActivity.this);
                analytics.mixpanelEvent("Device approval request "+(success?"successful":"failed"), null);
            }
        });


        Analytics analytics = new Analytics(this);
        analytics.mixpanelEvent("Device approval request button tapped", null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the action-bar up arrow enabled in onCreate the same way as the back button.
            case android.R.id.home:
                onBackPressed();
                Analytics analytics = new Analytics(this);
                analytics.mixpanelEvent("Device approval back pressed", null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
