/*
 * Fragment form of the settings screen. It reuses activity_settings and adds the customer name and
 * a switch-customer action. Layout onClick attributes resolve against the hosting activity, so the
 * click listeners are attached in code instead. Every view is found through rootView, so
 * updateSettings must run after inflation. Sign-out deletes the same stored user, site and device
 * records as SettingsActivity before opening LoginActivity.
 */
package com.valrorio.installer.activities.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrorio.installer.BuildConfig;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.customerselection.CustomerSelectionActivity;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.realmobject.DevicesModel;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;

public class SettingsFragment extends Fragment {

    /**
     * Set in onCreateView and used by updateSettings for every view lookup.
     */
    View rootView;

    public SettingsFragment() {
    }

    /**
     * No arguments are stored, so every instance is identical.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_settings, container, false);
        // This must follow the inflate, because updateSettings reads from rootView.
        updateSettings();
        return rootView;
    }

    private void updateSettings() {

        TextView nameTextView = rootView.findViewById(R.id.nameTextView);
        TextView numberTextView = rootView.findViewById(R.id.numberTextView);
        TextView customerNameTextView = rootView.findViewById(R.id.customerNameTextView);
        TextView versionTextView = rootView.findViewById(R.id.versionTextView);

        Realm realm = Realm.getDefaultInstance();
        // Assumes a signed-in user record exists; with none, findFirst returns null and the next
        // calls throw.
        LoggedInUserModel model = realm.where(LoggedInUserModel.class).findFirst();     //Get signed in user model

        nameTextView.setText(model.getFirstName() + " " + model.getLastName());
        numberTextView.setText(model.getPhoneNumber());
        customerNameTextView.setText(model.getCustomerName());
        // Shows the build's version name.
        versionTextView.setText(BuildConfig.VERSION_NAME);


        // The lambdas ignore the clicked view and call methods that take no arguments, unlike the
        // activity's layout handlers.
        rootView.findViewById(R.id.logoutLayout).setOnClickListener(v -> LogoutOnClick());
        rootView.findViewById(R.id.privacyPolicyLayout).setOnClickListener(v -> PrivacyOnClick());
        rootView.findViewById(R.id.switchCustomerLayout).setOnClickListener(v -> switchCustomerOnClick());
    }

    /**
     * Sign Out button on Click
     *
     */

    public void LogoutOnClick() {
        // The deletion order matches SettingsActivity: user, then sites, then devices, all before
        // the login screen opens.
        Realm realm = Realm.getDefaultInstance();

        Parser.deleteObject(realm.where(LoggedInUserModel.class).findAll());        //Delete signed in user model
        Parser.deleteObject(realm.where(SiteListModel.class).findAll());            //Delete site list
        Parser.deleteObject(realm.where(DevicesModel.class).findAll());             //Delete devices realm

        // getContext is the hosting activity while the fragment is attached, which holds whenever
        // its views receive clicks.
        startActivity(new Intent(getContext(), LoginActivity.class));

        Analytics analytics = new Analytics(getContext());
        analytics.mixpanelEvent("Logout Tapped", null);
    }

    /**
     * Privacy Policy Button - onClick
     *
     */
    public void PrivacyOnClick() {
        // Same privacy link as SettingsActivity, opened by any app that handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/uk/en/privacy/privacy-statement.html")));
    }

    /**
     * Opens customer selection without deleting any stored records, unlike sign-out.
     */
    public void switchCustomerOnClick() {
        startActivity(new Intent(getContext(), CustomerSelectionActivity.class));
    }
}
