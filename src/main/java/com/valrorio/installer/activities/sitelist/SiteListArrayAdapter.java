/*
 * Turns each SiteListDataSet into a row of the site list. getView inflates a row only when the
 * list offers no recycled view, and keeps the row's child views in a ViewHolder stored as the
 * view's tag so later binds skip the lookups. Every bind rewrites all texts, visibilities and the
 * map icon's listener, because a recycled row still carries the previous item's state. A row shows
 * either the action card or the site card, chosen by isActionItem.
 */
package com.valrorio.installer.activities.sitelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.valrorio.installer.R;
import com.valrorio.installer.common.Analytics;

import java.util.List;

public class SiteListArrayAdapter extends ArrayAdapter<SiteListDataSet> {
    private final LayoutInflater mInflater;

    /**
     * The caller's list is used directly, so refilling it and calling notifyDataSetChanged updates
     * the rows, as MainActivityOld does.
     */
    SiteListArrayAdapter(Context context, List<SiteListDataSet> objects) {
        // Resource id 0 works only because getView is overridden and inflates
        // sites_listview_layout itself.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The array is wrapped as a fixed-size list, so add or remove on this adapter throws
     * UnsupportedOperationException; the contents must be set up front.
     */
    public SiteListArrayAdapter(Context context, SiteListDataSet[] objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free to reuse; a non-null one was built here earlier
        // and carries its ViewHolder in the tag.
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.sites_listview_layout, parent, false);
            // The cast needs the layout's root to be a LinearLayout, otherwise it throws
            // ClassCastException.
            holder = ViewHolder.create((LinearLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SiteListDataSet item = getItem(position);

        holder.landMarkTextView.setText(item.getSiteName());
        holder.addressTextView.setText(item.getSiteAddress());
        holder.installedCount.setText(item.getInstalledCount());
        holder.sectionTextView.setText(item.getSectionTitle());
        // The status text and its leading icon both follow isCompleted: true gives the completed
        // label and icon, false the in-progress ones.
        holder.siteStatusTextView.setText(item.isCompleted() ? R.string.completed: R.string.in_progress);
        holder.siteStatusTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.isCompleted()? R.drawable.ic_completed : R.drawable.ic_progress, 0,0,0);

        // A null section title hides the header; any non-null title, even an empty one, shows it.
        holder.sectionTextView.setVisibility(item.getSectionTitle() == null? View.GONE: View.VISIBLE);

        holder.titleTextView.setText(item.getSiteName());
        holder.descriptionTextView.setText(item.getSiteAddress());
        // The two cards swap: an action item shows the title card and hides the site card, a plain
        // site does the reverse, and both sets of text are filled either way.
        holder.actionItemView.setVisibility(item.isActionItem()? View.VISIBLE: View.GONE);
        holder.sitesParentView.setVisibility(item.isActionItem()? View.GONE: View.VISIBLE);

        // A new listener is set on each bind so a tap uses this position's item, not the one the
        // recycled row showed last.
        holder.mapsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is URL-encoded into a geo query, so 12 Main St becomes
                // q=12%20Main%20St, and the 0,0 coordinates leave the search to the query text.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(item.getSiteAddress()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Limiting the intent to one package means it may have no handler; a null from
                // resolveActivity skips the launch instead of throwing ActivityNotFoundException,
                // and the analytics event is logged in either case.
                if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(mapIntent);
                }
                new Analytics(getContext()).mixpanelEvent("Location Icon Tapped", null);
            }
        });

        return holder.rootView;
    }

    /**
     * Holds direct references to one row's child views; create runs once per inflated row.
     */
    private static class ViewHolder {

        public static ViewHolder create(LinearLayout rootView) {
            TextView sectionTextView = rootView.findViewById(R.id.sectionTextView);
            CardView sitesParentView = rootView.findViewById(R.id.sitesParentView);
            LinearLayout subLayout = rootView.findViewById(R.id.subLayout);
            TextView installedCount = rootView.findViewById(R.id.installedCount);
            TextView landMarkTextView = rootView.findViewById(R.id.landMarkTextView);
            TextView addressTextView = rootView.findViewById(R.id.addressTextView);
            ImageView mapsImageView = rootView.findViewById(R.id.mapsImageView);
            TextView siteStatusTextView = rootView.findViewById(R.id.siteStatusTextView);
            CardView actionItemView = rootView.findViewById(R.id.actionItemView);
            TextView titleTextView = rootView.findViewById(R.id.titleTextView);
            TextView descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
            return new ViewHolder(rootView, sectionTextView, sitesParentView, subLayout, installedCount, landMarkTextView, addressTextView, mapsImageView, siteStatusTextView, actionItemView, titleTextView, descriptionTextView);
        }

        public LinearLayout rootView;
        public TextView sectionTextView;
        public CardView sitesParentView;
        public LinearLayout subLayout;
        public TextView installedCount;
        public TextView landMarkTextView;
        public TextView addressTextView;
        public ImageView mapsImageView;
        public TextView siteStatusTextView;
        public CardView actionItemView;
        public TextView titleTextView;
        public TextView descriptionTextView;

        private ViewHolder(LinearLayout rootView, TextView sectionTextView, CardView sitesParentView, LinearLayout subLayout, TextView installedCount, TextView landMarkTextView, TextView addressTextView, ImageView mapsImageView, TextView siteStatusTextView, CardView actionItemView, TextView titleTextView, TextView descriptionTextView) {
            this.rootView = rootView;
            this.sectionTextView = sectionTextView;
            this.sitesParentView = sitesParentView;
            this.subLayout = subLayout;
            this.installedCount = installedCount;
            this.landMarkTextView = landMarkTextView;
            this.addressTextView = addressTextView;
            this.mapsImageView = mapsImageView;
            this.siteStatusTextView = siteStatusTextView;
            this.actionItemView = actionItemView;
            this.titleTextView = titleTextView;
            this.descriptionTextView = descriptionTextView;
        }
    }

}
