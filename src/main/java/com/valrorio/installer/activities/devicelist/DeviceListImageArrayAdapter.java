/*
 * Binds scanned devices to ListView rows that show either a device card or, when the item carries
 * approval text, an approval card instead, with an optional section header taken from the item. A
 * device card shows MAC, serial, model and name, an installer photo decoded from a stored string,
 * an action-type label and a three-step status bar drawn with background colors. Rows are recycled
 * through a ViewHolder kept in the row's tag, and every bind resets status, photo and click
 * handler. Tapping the name area opens AddNameFragment only if progress is at least 3,
 * GlobalVariables.allowConfig is set and the hosting DeviceListActivity is not completed;
 * otherwise the activity shows an error toast. That click path casts the adapter's context to
 * DeviceListActivity.
 */
package com.valrorio.installer.activities.devicelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.addname.AddNameFragment;
import com.valrorio.installer.activities.devicedetails.ImageUtil;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import io.realm.Realm;

import java.util.List;

/**
 * The Custom Adapter
 */

public class DeviceListImageArrayAdapter extends ArrayAdapter<ScannedListDataSet>{

    /**
     * Shared singleton read for row highlighting, the allowConfig permission check and tab
     * selection.
     */
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    private final LayoutInflater mInflater;

    /**
     * Resource id 0 is passed because getView inflates device_listview_layout_2 itself.
     */
    public DeviceListImageArrayAdapter(Context context, List<ScannedListDataSet> articles) {
        super(context, 0, articles);
        mInflater = LayoutInflater.from(context);
    }

    public DeviceListImageArrayAdapter(Context context, ScannedListDataSet[] articles) {
        super(context, 0, articles);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            // On first use the row is inflated and its child views are captured in a ViewHolder
            // stored as the row's tag.
            View view = mInflater.inflate(R.layout.device_listview_layout_2, parent, false);
            vh = ViewHolder.create((RelativeLayout) view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ScannedListDataSet item = getItem(position);

        //For approval layout
        vh.deviceViewParent.setVisibility((item.getApprovalString() == null) ? View.VISIBLE : View.GONE);
        // A null approval string shows the device card and hides the approval card; a non-null one
        // does the reverse. The approval text is set in both cases.
        vh.approvalViewParent.setVisibility((item.getApprovalString() == null) ? View.GONE : View.VISIBLE);
        vh.approvalTextView.setText(item.getApprovalString());

        //For Device Group Header layout
        vh.groupTextView.setVisibility((item.getSectionHeader() != null) ? View.VISIBLE : View.GONE);
        // Appending "" turns a null header into the text "null", but the header view is already
        // hidden in that case.
        vh.groupTextView.setText(item.getSectionHeader() + "");

        // Rows marked for replacement hide the installer photo panel and the edit icon, and they
        // also get no name-edit click handler below.
        vh.imageViewParentLayout.setVisibility((item.isHasToReplace()) ?  View.GONE: View.VISIBLE);
        vh.deviceMacTextView.setText(item.getDeviceMAC());
        vh.deviceSerialTextView.setText(item.getDeviceSerial());
        vh.deviceModelTextView.setText(item.getDeviceModel());
        // With no device name, the add-name prompt string is shown instead.
        vh.deviceNameTextView.setText((item.getDeviceName() != null) ? item.getDeviceName() : getContext().getText(R.string.add_device_name));

        //For Edit icon
        vh.itemEditImageView.setVisibility((item.isHasToReplace()) ?  View.GONE : View.VISIBLE);

        //for action type device
        vh.actionTypeTextView.setText(item.getActionTypeText());
        // getActionTypeText must be non-null here. Only the exact upper-case text "NULL" hides the
        // label.
        vh.actionTypeTextView.setVisibility((item.getActionTypeText().equals("NULL")) ? View.GONE : View.VISIBLE);

        //For Image Replace layout
        if(item.isHasToReplace() && item.getDeviceName() == null){
            // For a replacement row with no name, this dash-and-tabs text replaces the add-name
            // prompt set above.
            vh.deviceNameTextView.setText("--\t\t\t\t\t\t");
        }

        // The placeholder is set first so a recycled row never keeps the previous item's photo.
        // getInstalledImage must be non-null, and the text "null" means there is no stored photo.
        vh.installerImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_placeholder));
        if(!item.getInstalledImage().equals("null")){
            // The stored image string is decoded to a bitmap that replaces the placeholder.
            Bitmap bitmap = ImageUtil.decodeImage(item.getInstalledImage());
            vh.installerImageView.setImageBitmap(bitmap);
        }

        // Highlight rule: grey only when the position matches the global itemPosition and the
        // current tab is the selected tab; white otherwise, which also clears a recycled
        // highlight.
        if(globalVariables.itemPosition != position || globalVariables.currentTab != globalVariables.selectedTab)
            vh.deviceParentLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            vh.deviceParentLayout.setBackgroundColor(Color.parseColor("#f5f6f8"));

        // check status
        final int progressState = item.getConnectionProgress();

        int greenColor = getContext().getResources().getColor(R.color.green);
        int errorColor = getContext().getResources().getColor(R.color.errorColor);


        // reset
        reset(vh);

        // Cascading thresholds in which later blocks overwrite earlier ones. Example: progress 4
        // paints verified green, licensed green and connected red with "not_connected". Negative
        // progress leaves the reset colors.
        if (progressState >= 0) {
            vh.verifiedIndicator.setBackgroundColor(errorColor);
            vh.verifiedLabel.setText(R.string.blocked);
        }
        if (progressState >= 1) {
            vh.verifiedIndicator.setBackgroundColor(greenColor);
            vh.verifiedLabel.setText(R.string.verified);
        }
        if (progressState >= 2) {
            vh.licensedIndicator.setBackgroundColor(errorColor);
            vh.licensedLabel.setText(R.string.un_licensed);
        }
        if (progressState >= 3) {
            vh.licensedIndicator.setBackgroundColor(greenColor);
            vh.licensedLabel.setText(R.string.licensed);
        }
        if (progressState >= 4) {
            vh.connectedIndicator.setBackgroundColor(errorColor);
            vh.connectedLabel.setText(R.string.not_connected);
        }
        if (progressState >= 5) {
            vh.connectedIndicator.setBackgroundColor(greenColor);
            vh.connectedLabel.setText(R.string.connected);
        }

        // The listener is replaced on every bind so a recycled row never keeps a handler from its
        // previous item. It captures this row's item and progressState.
        vh.editNameLayout.setOnClickListener(item.isHasToReplace() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isActionAllowed;
                // 3 is the level at which the licensed step turns green, so only licensed devices
                // can be renamed.
                isActionAllowed = progressState >= 3;
                // Renaming also requires the global allowConfig flag and the hosting activity's
                // isCompleted flag to be false.
                if (isActionAllowed && globalVariables.allowConfig && !((DeviceListActivity)getContext()).isCompleted) {
                    AddNameFragment addNameFragment = AddNameFragment.newInstance(item.getDeviceSerial(), item.getDeviceName(), item.getDeviceType());
                    // The fragment receives the serial, current name and type of the tapped item,
                    // and is shown with the tag "device_rename".
                    addNameFragment.show(((DeviceListActivity) getContext()).getSupportFragmentManager(), "device_rename");

                    // A "Add Device Name Tapped" analytics event is sent only after the rename
                    // dialog has been shown.
                    Analytics analytics = new Analytics(getContext());
                    analytics.mixpanelEvent("Add Device Name Tapped", null);
                } else {
                    ((DeviceListActivity)getContext()).toastError();
                }
            }
        });

        return vh.rootView;
    }

    /**
     * Resets only indicator backgrounds and label texts, because this layout's status bar does not
     * change label colors.
     */
    private void reset(ViewHolder vH) {
        int color = getContext().getResources().getColor(R.color.textColorLight);
        vH.verifiedIndicator.setBackgroundColor(color);
        vH.licensedIndicator.setBackgroundColor(color);
        vH.connectedIndicator.setBackgroundColor(color);
        vH.verifiedLabel.setText(R.string.verified);
        vH.licensedLabel.setText(R.string.licensed);
        vH.connectedLabel.setText(R.string.connected);
    }

    /**
     * Reads the first LoggedInUserModel in the default Realm. If none exists, findFirst returns
     * null and the getInstallerId call throws.
     */
    static int getInstallerId() {
        Realm realm = Realm.getDefaultInstance();
        LoggedInUserModel user = realm.where(LoggedInUserModel.class).findFirst();
        return user.getInstallerId();
    }

    /**
     * Holds every child view of device_listview_layout_2 so that rebinding a recycled row does not
     * repeat the lookups.
     */
    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final TextView groupTextView;
        public final CardView deviceViewParent;
        public final LinearLayout deviceParentLayout;

        public final RelativeLayout imageViewParentLayout;
        public final ImageView installerImageView;

        public final LinearLayout deviceProgressLayout;

        public final FrameLayout verifiedIndicator;
        public final TextView verifiedLabel;

        public final FrameLayout licensedIndicator;
        public final TextView licensedLabel;

        public final FrameLayout connectedIndicator;
        public final TextView connectedLabel;

        public final LinearLayout deviceImageLayout;
        public final ImageView deviceImageView;
        public final TextView actionTypeTextView;

        public final LinearLayout informationLayout;
        public final TextView deviceMacTextView;
        public final TextView deviceSerialTextView;
        public final TextView deviceModelTextView;
        public final TextView deviceNameTextView;

        public final RelativeLayout editNameLayout;
        public final ImageView itemEditImageView;

        public final CardView approvalViewParent;
        public final TextView approvalTextView;

        private ViewHolder(final RelativeLayout rootView, TextView groupTextView,
                           CardView deviceViewParent, LinearLayout deviceParentLayout,
                           RelativeLayout imageViewParentLayout, ImageView installerImageView,
                           LinearLayout deviceProgressLayout, FrameLayout verifiedIndicator,
                           TextView verifiedLabel, FrameLayout licensedIndicator,
                           TextView licensedLabel, FrameLayout connectedIndicator,
                           TextView connectedLabel, LinearLayout deviceImageLayout, ImageView deviceImageView,

                           TextView actionTypeTextView, LinearLayout informationLayout,
                           TextView deviceMacTextView, TextView deviceSerialTextView,
                           TextView deviceModelTextView, RelativeLayout editNameLayout,
                           TextView deviceNameTextView, ImageView itemEditImageView,

                           CardView approvalViewParent, TextView approvalTextView) {
            this.rootView = rootView;
            this.groupTextView = groupTextView;
            this.deviceViewParent = deviceViewParent;
            this.deviceParentLayout = deviceParentLayout;

            this.imageViewParentLayout = imageViewParentLayout;
            this.installerImageView = installerImageView;

            this.deviceProgressLayout = deviceProgressLayout;

            this.verifiedIndicator = verifiedIndicator;
            this.verifiedLabel = verifiedLabel;

            this.licensedIndicator = licensedIndicator;
            this.licensedLabel = licensedLabel;

            this.connectedIndicator = connectedIndicator;
            this.connectedLabel = connectedLabel;

            this.deviceImageLayout = deviceImageLayout;
            this.deviceImageView = deviceImageView;
            this.actionTypeTextView = actionTypeTextView;


            this.informationLayout = informationLayout;
            this.deviceMacTextView = deviceMacTextView;
            this.deviceSerialTextView = deviceSerialTextView;
            this.deviceModelTextView = deviceModelTextView;

            this.editNameLayout = editNameLayout;
            this.deviceNameTextView = deviceNameTextView;
            this.itemEditImageView = itemEditImageView;

            this.approvalViewParent = approvalViewParent;
            this.approvalTextView = approvalTextView;
        }

        /**
         * Finds each child by id under the row root. getView casts the inflated root to
         * RelativeLayout, so the layout's root must be one.
         */
        public static ViewHolder create(RelativeLayout rootView) {
            TextView groupTextView = rootView.findViewById(R.id.groupTextView);
            CardView deviceViewParent = rootView.findViewById(R.id.deviceViewParent);
            LinearLayout deviceParentLayout = rootView.findViewById(R.id.deviceParentLayout);
            RelativeLayout imageViewParentLayout = rootView.findViewById(R.id.imageViewParentLayout);
            ImageView installerImageView = rootView.findViewById(R.id.installerImageView);

            LinearLayout deviceProgressLayout = rootView.findViewById(R.id.deviceProgressLayout);

            FrameLayout verifiedIndicator = rootView.findViewById(R.id.verifiedIndicator);
            TextView verifiedLabel = rootView.findViewById(R.id.verifiedLabel);

            FrameLayout licensedIndicator = rootView.findViewById(R.id.licensedIndicator);
            TextView licensedLabel = rootView.findViewById(R.id.licensedLabel);

            FrameLayout connectedIndicator = rootView.findViewById(R.id.connectedIndicator);
            TextView connectedLabel = rootView.findViewById(R.id.connectedLabel);

            LinearLayout deviceImageLayout = rootView.findViewById(R.id.deviceImageLayout);
            ImageView deviceImageView = rootView.findViewById(R.id.deviceImageView);
            TextView actionTypeTextView = rootView.findViewById(R.id.actionTypeTextView);

            LinearLayout informationLayout = rootView.findViewById(R.id.informationLayout);
            TextView deviceMacTextView = rootView.findViewById(R.id.deviceMacTextView);
            TextView deviceSerialTextView = rootView.findViewById(R.id.deviceSerialTextView);
            TextView deviceModelTextView = rootView.findViewById(R.id.deviceModelTextView);

            RelativeLayout editNameLayout = rootView.findViewById(R.id.editNameLayout);
            TextView deviceNameTextView = rootView.findViewById(R.id.deviceNameTextView);
            ImageView itemEditImageView = rootView.findViewById(R.id.itemEditImageView);

            CardView approvalViewParent = rootView.findViewById(R.id.approvalViewParent);
            TextView approvalTextView = rootView.findViewById(R.id.approvalTextView);

            return new ViewHolder(rootView,
                    groupTextView, deviceViewParent, deviceParentLayout,
                    imageViewParentLayout, installerImageView,
                    deviceProgressLayout, verifiedIndicator, verifiedLabel,
                    licensedIndicator, licensedLabel, connectedIndicator, connectedLabel,
                    deviceImageLayout, deviceImageView, actionTypeTextView,
                    informationLayout, deviceMacTextView, deviceSerialTextView, deviceModelTextView,
                    editNameLayout, deviceNameTextView, itemEditImageView,
                    approvalViewParent, approvalTextView);
        }
    }

    /**
     * Maps device types 1, 2 and 3 to "APs", "Switches" and "Controllers". Any other value returns
     * null.
     */
    private String type(int device) {
        switch (device) {
            case 1:
                return "APs";

            case 2:
                return "Switches";

            case 3:
                return "Controllers";

        }
        return null;
    }
}
