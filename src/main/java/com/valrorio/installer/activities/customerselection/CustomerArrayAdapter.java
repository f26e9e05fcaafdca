/*
 * Supplies the rows of the customer list. Each new row inflates customer_listview_layout once and
 * stores a ViewHolder with its two text views as the view's tag; a reused row gets that holder
 * back from the tag instead of searching its views again. Each CustomerDataSet fills the name
 * text. Its header string, when set, shows above the name, and a null header hides the header
 * view.
 */
package com.valrorio.installer.activities.customerselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.installer.R;

import java.util.List;

public class CustomerArrayAdapter extends ArrayAdapter<CustomerDataSet> {

    // ============================================================================================
    // Class Data Fields
    // ============================================================================================

    private final LayoutInflater mInflater;

    // ============================================================================================
    // Public API
    // ============================================================================================

    public CustomerArrayAdapter(Context context, List<CustomerDataSet> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // built-in row creation is never used.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }    // end constructor

    public CustomerArrayAdapter(Context context, CustomerDataSet[] objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }    // end constructor

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached as the tag. A recycled row already carries the holder attached here
        // earlier.
        if (convertView == null) {
            // attachToRoot is false so the ListView, not the inflater, adds the row to the parent.
            LinearLayout layout = (LinearLayout) mInflater.inflate(
                    R.layout.customer_listview_layout, parent, false);
            holder = ViewHolder.create(layout);
            layout.setTag(holder);
        } // end if

        else {
            holder = (ViewHolder) convertView.getTag();
        } // end else

        CustomerDataSet customerList = getItem(position);

        holder.customerTextView.setText(customerList.getCustomerName());

        holder.headerTextView.setText(customerList.getHeaderString());
        // Rows are recycled, so visibility is set on every call. Without the GONE branch, a reused
        // row that once had a header would keep showing an empty header view.
        holder.headerTextView.setVisibility(customerList.getHeaderString() == null ? View.GONE :  View.VISIBLE);
        return holder.rootView;
    }    // end getView

    // ============================================================================================
    // ViewHolder Definition
    // ============================================================================================

    /**
     * Implements View Holder pattern.
     * Uses static factory pattern.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;

        public final TextView headerTextView;
        public final TextView customerTextView;

        private ViewHolder(LinearLayout rootView, TextView headerTextView, TextView customerTextView) {
            this.rootView = rootView;
            this.headerTextView = headerTextView;
            this.customerTextView = customerTextView;

        } // end constructor

        /**
         * Looks the two text views up once per inflated row; both ids must exist in
         * customer_listview_layout.
         */
        public static ViewHolder create(LinearLayout rootView) {
            TextView headerTextView = rootView.findViewById(R.id.headerTextView);
            TextView customerTextView = rootView.findViewById(R.id.customerTextView);
            return new ViewHolder(rootView, headerTextView, customerTextView);
        } // end create

    }    // end ViewHolder
}
