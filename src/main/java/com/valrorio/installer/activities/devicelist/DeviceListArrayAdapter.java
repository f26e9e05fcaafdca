/*
 * Binds a list of scanned devices to ListView rows, each showing MAC, serial and model, a product
 * image fetched from the server and a three-step status track (verified, licensed, connected).
 * getView inflates a row once, keeps its child views in a ViewHolder stored as the row's tag, and
 * rebinds that holder whenever the row is recycled. The first row bound for the logged-in
 * installer gets a "me" header, and the first row bound for any other installer gets an "others"
 * header. Those header positions are cached across getView calls and cleared in
 * notifyDataSetChanged. The row whose position matches the shared GlobalVariables selection on the
 * selected tab is drawn with a grey background.
 */
package com.valrorio.installer.activities.devicelist;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.installer.R;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.List;

/**
 * Custom ArrayAdapter that manages the "me" / "others" section headers and the ListView rows.
 */
@Deprecated
public class DeviceListArrayAdapter extends ArrayAdapter<ScannedListDataSet> {

    /**
     * Shared singleton whose itemPosition, currentTab and selectedTab fields decide which row is
     * highlighted.
     */
    private final GlobalVariables globalVariables = GlobalVariables.getInstance();
    /**
     * -1 means no row has claimed this header yet; getView assigns the position the first time it
     * binds a matching row.
     */
    private int selfHeaderPosition = -1;
    private int othersHeaderPosition = -1;
    private final LayoutInflater mInflater;


    /**
     * The cached header positions are cleared here so the getView calls that follow for the new
     * data recompute them instead of keeping positions from the old list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        selfHeaderPosition = -1;
        othersHeaderPosition = -1;
    }

    /**
     * Resource id 0 is passed because getView inflates its own layout and never uses
     * ArrayAdapter's default row creation.
     */
    public DeviceListArrayAdapter(Context context, List<ScannedListDataSet> articles) {
        super(context, 0, articles);
        mInflater = LayoutInflater.from(context);
    }

    public DeviceListArrayAdapter(Context context, ScannedListDataSet[] articles) {
        super(context, 0, articles);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // No recycled row is available, so a new one is inflated and its views are looked up once
        // and stored in the tag.
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.device_listview_layout, parent, false);
            vh = ViewHolder.create((RelativeLayout) view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ScannedListDataSet item = getItem(position);
        // reset the view state from recycled view
        int listOwner = getInstallerId();
        // A recycled row may still show a header from its previous position, so the header is
        // hidden before the checks below. listOwner comes from a Realm query that runs on every
        // bind.
        vh.groupTextView.setVisibility(View.GONE);
        // Example: owner id 7 and items with installer ids [7, 7, 3] bound in the order 0, 1, 2
        // give selfHeaderPosition 0 and othersHeaderPosition 2. Row 0 then shows "me", row 2 shows
        // "others" and row 1 shows no header.
        if (selfHeaderPosition == -1 && item.getInstallerId() == listOwner) selfHeaderPosition = position;
        if (othersHeaderPosition == -1 && item.getInstallerId() != listOwner) othersHeaderPosition = position;
        if (selfHeaderPosition == position) {
            vh.groupTextView.setText(R.string.me);
            vh.groupTextView.setVisibility(View.VISIBLE);
        }
        if (othersHeaderPosition == position) {
            vh.groupTextView.setText(R.string.others);
            vh.groupTextView.setVisibility(View.VISIBLE);
        }


        vh.deviceMacTextView.setText(item.getDeviceMAC());
        vh.deviceSerialTextView.setText(item.getDeviceSerial());
        vh.deviceModelTextView.setText(item.getDeviceModel());

        // A model stored as the text "null" skips the image request and shows the placeholder.
        if(item.getDeviceModel().equals("null")){
            // Cancelling drops any Picasso load still pending for this recycled ImageView, so an
            // image for the previous item cannot replace the placeholder later.
            Picasso.get().cancelRequest(vh.deviceImageView);
            vh.deviceImageView.setImageResource(R.drawable.device_placeholder);
        } else {
            // The image file name is built from the model by removing, in order, every "-", "RW",
            // "US" and capital "I". Example: "AB-12RW" becomes "AB12RW", then "AB12", so the file
            // is "AB12_1000x1000_96dpi.png".
            String modifiedString = item.getDeviceModel().replace("-", "");
            modifiedString = modifiedString.replace("RW", "");
            modifiedString = modifiedString.replace("US", "");
            modifiedString = modifiedString.replace("I", "");

            String normalImage = modifiedString + "_1000x1000_96dpi";

            NetworkClient.getInstance();
            // The folder segment comes from type(). For device types outside 1–3 it returns null,
            // and string concatenation writes that as "null" in the path.
            String imageUrl = NetworkClient.SERVER_URL + "/opsmanager/images/devices/" + type(item.getDeviceType()) + "/" + normalImage + ".png";
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.device_placeholder)
                    .into(vh.deviceImageView);

            Log.i("Device Image URL", ""+imageUrl);
        }


        // A row is highlighted only when its position is the globally selected itemPosition and
        // the current tab is the selected tab. Every other row is set to white explicitly so a
        // recycled row loses an old highlight.
        if(globalVariables.itemPosition != position || globalVariables.currentTab != globalVariables.selectedTab)
            vh.deviceParentLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            vh.deviceParentLayout.setBackgroundColor(Color.parseColor("#f5f6f8"));


        // check status
        int progress = item.getConnectionProgress();

        int greenColor = getContext().getResources().getColor(R.color.greenColor);
        int errorColor = getContext().getResources().getColor(R.color.errorColor);

        // reset
        reset(vh);

        // The thresholds cascade, and each later block overwrites what an earlier one set, so the
        // highest threshold reached decides the final look. Example: progress 2 leaves verified
        // green and licensed red "un_licensed", with connected still in its reset state. A
        // negative value leaves all three steps reset.
        if (progress >= 0) {
            vh.verifiedIndicator.setImageResource( R.drawable.circle_design_error);
            vh.verifiedLabel.setText(R.string.blocked);
            vh.verifiedLabel.setTextColor(errorColor);
        }
        if (progress >= 1) {
            vh.verifiedIndicator.setImageResource( R.drawable.circle_design_filled);
            vh.verifiedLabel.setText(R.string.verified);
            vh.verifiedLabel.setTextColor(greenColor);
        }
        if (progress >= 2) {
            vh.licensedIndicator.setImageResource(R.drawable.circle_design_error);
            vh.licensedLabel.setTextColor(errorColor);
            vh.licensedLabel.setText(R.string.un_licensed);
            // The link line leading to the licensed step turns green once progress reaches 2, even
            // while that step shows as unlicensed.
            vh.licensedLink.setBackgroundColor(greenColor);
        }
        if (progress >= 3) {
            vh.licensedIndicator.setImageResource(R.drawable.circle_design_filled);
            vh.licensedLabel.setText(R.string.licensed);
            vh.licensedLabel.setTextColor(greenColor);
            vh.licensedLink.setBackgroundColor(greenColor);
        }
        if (progress >= 4) {
            vh.connectedIndicator.setImageResource(R.drawable.circle_design_error);
            vh.connectedLabel.setText(R.string.not_connected);
            vh.connectedLabel.setTextColor(errorColor);
            vh.connectedLink.setBackgroundColor(greenColor);
        }
        if (progress >= 5) {
            vh.connectedIndicator.setImageResource(R.drawable.circle_design_filled);
            vh.connectedLabel.setText(R.string.connected);
            vh.connectedLabel.setTextColor(greenColor);
            vh.connectedLink.setBackgroundColor(greenColor);
        }

        return vh.rootView;
    }

    /**
     * Returns every indicator, label color, label text and link line to its neutral state. This is
     * needed because a recycled row keeps its previous status, and the cascade in getView only
     * overwrites the steps that are reached.
     */
    private void reset(ViewHolder vh) {
        int color = getContext().getResources().getColor(R.color.textColorLight);
        vh.verifiedIndicator.setImageResource(R.drawable.circle_design_empty);
        vh.verifiedLabel.setTextColor(color);
        vh.licensedIndicator.setImageResource(R.drawable.circle_design_empty);
        vh.licensedLabel.setTextColor(color);
        vh.connectedIndicator.setImageResource(R.drawable.circle_design_empty);
        vh.connectedLabel.setTextColor(color);
        vh.licensedLink.setBackgroundColor(color);
        vh.connectedLink.setBackgroundColor(color);
        vh.verifiedLabel.setText(R.string.verified);
        vh.licensedLabel.setText(R.string.licensed);
        vh.connectedLabel.setText(R.string.connected);
    }

    /**
     * Reads the first LoggedInUserModel in the default Realm. If no such record exists, findFirst
     * returns null and the getInstallerId call throws.
     */
    static int getInstallerId() {
        Realm realm = Realm.getDefaultInstance();
        LoggedInUserModel user = realm.where(LoggedInUserModel.class).findFirst();
        return user.getInstallerId();
    }

    /**
     * The ViewHolder used when recycling ListView rows.
     */
    private static class ViewHolder {
        /**
         * Child views are found once at inflation and reused, so rebinding a recycled row needs no
         * findViewById calls.
         */
        private final RelativeLayout rootView;
        private final TextView groupTextView;
        private final RelativeLayout deviceParentLayout;
        private final ImageView deviceImageView;
        private final TextView deviceModelTextView;
        private final TextView deviceSerialTextView;
        private final TextView deviceMacTextView;

        private final RelativeLayout deviceProgressLayout;
        private final FrameLayout licensedLink;
        private final FrameLayout connectedLink;

        private final ImageView verifiedIndicator;
        private final ImageView licensedIndicator;
        private final ImageView connectedIndicator;

        private final TextView verifiedLabel;
        private final TextView licensedLabel;
        private final TextView connectedLabel;

        private ViewHolder(RelativeLayout rootView, TextView groupTextView,
                           RelativeLayout deviceParentLayout, ImageView deviceImageView, TextView deviceModelTextView, TextView deviceSerialTextView, TextView deviceMacTextView,
                           RelativeLayout deviceProgressLayout, FrameLayout licensedLink,
                           FrameLayout connectedLink, ImageView verifiedIndicator, ImageView licensedIndicator,
                           ImageView connectedIndicator, TextView verifiedLabel, TextView licensedLabel,
                           TextView connectedLabel) {
            this.rootView = rootView;
            this.groupTextView = groupTextView;
            this.deviceParentLayout = deviceParentLayout;
            this.deviceImageView = deviceImageView;
            this.deviceModelTextView = deviceModelTextView;
            this.deviceSerialTextView = deviceSerialTextView;
            this.deviceMacTextView = deviceMacTextView;

            this.deviceProgressLayout = deviceProgressLayout;
            this.licensedLink = licensedLink;
            this.connectedLink = connectedLink;
            this.verifiedIndicator = verifiedIndicator;
            this.licensedIndicator = licensedIndicator;
            this.connectedIndicator = connectedIndicator;
            this.verifiedLabel = verifiedLabel;
            this.licensedLabel = licensedLabel;
            this.connectedLabel = connectedLabel;
        }

        /**
         * Looks up each child by id within the row layout. getView casts the inflated root to
         * RelativeLayout, so the layout's root must be one.
         */
        static ViewHolder create(RelativeLayout rootView) {
            TextView groupTextView = rootView.findViewById(R.id.groupTextView);

            RelativeLayout deviceParentLayout = rootView.findViewById(R.id.deviceParentLayout);
            ImageView deviceImageView = rootView.findViewById(R.id.deviceImageView);
            TextView deviceModelTextView = rootView.findViewById(R.id.deviceModelTextView);
            TextView deviceSerialTextView = rootView.findViewById(R.id.deviceSerialTextView);
            TextView deviceMacTextView = rootView.findViewById(R.id.deviceMacTextView);

            RelativeLayout deviceProgressLayout = rootView.findViewById(R.id.deviceProgressLayout);
            FrameLayout licensedLink = rootView.findViewById(R.id.licensedLink);
            FrameLayout connectedLink = rootView.findViewById(R.id.connectedLink);
            ImageView verifiedIndicator = rootView.findViewById(R.id.verifiedIndicator);
            ImageView licensedIndicator = rootView.findViewById(R.id.licensedIndicator);
            ImageView connectedIndicator = rootView.findViewById(R.id.connectedIndicator);
            TextView verifiedLabel = rootView.findViewById(R.id.verifiedLabel);
            TextView licensedLabel = rootView.findViewById(R.id.licensedLabel);
            TextView connectedLabel = rootView.findViewById(R.id.connectedLabel);
            return new ViewHolder(rootView,
                    groupTextView, deviceParentLayout, deviceImageView, deviceModelTextView, deviceSerialTextView, deviceMacTextView, deviceProgressLayout, licensedLink, connectedLink,
                    verifiedIndicator, licensedIndicator,
                    connectedIndicator, verifiedLabel,
                    licensedLabel, connectedLabel);
        }
    }


    /**
     * Maps the numeric device type to the server's image folder name: 1, 2 and 3 each have a
     * folder, and any other value returns null.
     */
    private String type(int device){
        switch (device){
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
