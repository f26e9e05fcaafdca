/*
 * Shows the signed-in user's name and phone number from Realm and the app version, with sign-out
 * and privacy policy actions wired from the layout. Sign-out clears the stored user, site list and
 * device records through Parser before opening LoginActivity, so the next login starts from empty
 * local data.
 */
package com.valrorio.installer.activities.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.installer.BuildConfig;
import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.LoginActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.realmobject.DevicesModel;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;

/**
 * Public methods with a View parameter match the layout's onClick handler form, which is why both
 * click methods take an unused view.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateSettings();
    }

    /**
     * Sign Out button on Click
     *
     * @param view it represents a View
     */

    public void LogoutOnClick(View view) {
        // All three deletions run before LoginActivity starts. The logout event is logged after
        // the login screen has been requested.
        Realm realm = Realm.getDefaultInstance();

        Parser.deleteObject(realm.where(LoggedInUserModel.class).findAll());        //Delete signed in user model
        Parser.deleteObject(realm.where(SiteListModel.class).findAll());            //Delete site list
        Parser.deleteObject(realm.where(DevicesModel.class).findAll());             //Delete devices realm

        startActivity(new Intent(this, LoginActivity.class));

        Analytics analytics = new Analytics(this);
        analytics.mixpanelEvent("Logout Tapped", null);
    }

    private void updateSettings() {

        TextView nameTextView = findViewById(R.id.nameTextView);
        TextView numberTextView = findViewById(R.id.numberTextView);
        TextView versionTextView = findViewById(R.id.versionTextView);

        Realm realm = Realm.getDefaultInstance();
        // updateSettings assumes a signed-in user record exists; findFirst returns null otherwise,
        // and the calls below would throw.
        LoggedInUserModel model = realm.where(LoggedInUserModel.class).findFirst();     //Get signed in user model

        // The names are joined with one space; a null name would appear as the text "null" through
        // string concatenation.
        nameTextView.setText(model.getFirstName() + " " + model.getLastName());
        numberTextView.setText(model.getPhoneNumber());
        // The build's version name, not read from the installed package.
        versionTextView.setText(BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();    //Handle Back Navigation
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Privacy Policy Button - onClick
     *
     * @param view represents a View
     */
    public void PrivacyOnClick(View view) {
        // The link is handed to whatever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/uk/en/privacy/privacy-statement.html")));
    }
}
