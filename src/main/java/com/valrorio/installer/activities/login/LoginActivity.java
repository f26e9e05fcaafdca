/*
 * Entry screen that skips login when a stored Realm user's token is still within its lifetime, and
 * otherwise shows a two-tab login pager and asks for phone-state and location permissions. On a
 * valid token it restores the saved base URL and the user's customer, MSP and config values into
 * GlobalVariables before starting MainActivity. A static instance set in onCreate lets other code
 * reach the activity, for example to call updateFragments.
 */
package com.valrorio.installer.activities.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.sitelist.MainActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.realmobject.LoggedInUserModel;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

public class LoginActivity extends FragmentActivity {

    /**
     * Set in onCreate; getInstance returns null before the first onCreate.
     */
    static LoginActivity instance;
    GlobalVariables globalVariable = GlobalVariables.getInstance();
    ViewPager viewPager;
    TabLayout tabLayout;
    LoginPageAdapter pageAdapter;
    Calendar calendar = Calendar.getInstance();
    Boolean isValid = false;
    int PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Analytics(this).initialise();

        setContentView(R.layout.activity_login);

        // The last argument sets the pager to two pages, which the tab layout mirrors.
        pageAdapter = new LoginPageAdapter(getSupportFragmentManager(), getApplicationContext(), 2);
        viewPager = findViewById(R.id.loginViewPager);
        tabLayout = findViewById(R.id.loginTabLayout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pageAdapter);

        instance = this;
        // Default server, chosen before loginUser may replace it from preferences through
        // setBaseUrl.
        globalVariable.server_url = getResources().getStringArray(R.array.server_url)[0];

        loginUser();

        // Permissions are requested only when the user was not forwarded to MainActivity.
        if (!isValid)
            checkPermissions();

        new Analytics(this).mixpanelEvent("App Launched", null);
    }


    private void loginUser() {
        final RealmResults<LoggedInUserModel> userLoginInfo = Realm.getDefaultInstance().where(LoggedInUserModel.class).findAll();
        // An empty model keeps the logging below working when no user is stored.
        LoggedInUserModel userModel = new LoggedInUserModel();
        if (userLoginInfo.size() > 0) {
            userModel = userLoginInfo.get(0);
            Log.i("Login", "Contains Login Info: True");
        }

        if (userLoginInfo.size() > 0) {
            // Seconds since the last update are compared with getAuthTokenExpiresAt, which is
            // therefore treated as a lifetime in seconds; updated 3600 s ago with a value of 86400
            // gives true.
            isValid = calendar.getTimeInMillis() / 1000 - userModel.getUpdatesAt() < userModel.getAuthTokenExpiresAt();
            if (isValid) {
                setBaseUrl();
                globalVariable.customerId = userModel.getCustomerId();
                globalVariable.mspId = userModel.getMspId();
                globalVariable.allowConfig = userModel.getAllowConfig();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
        }

        Log.i("Login",
                "Is Token Valid: " + isValid + " - Updated before: " + (calendar.getTimeInMillis() / 1000 - userModel.getUpdatesAt()));
        Log.i("Login", "Check Customer ID: " + userModel.getCustomerId());
    }

    private void setBaseUrl() {
        final String defValue = getResources().getStringArray(R.array.server_url)[0];
        // getPreferences reads this activity's own preference file, so BASE_URL must have been
        // saved through the same activity.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        globalVariable.server_url = sharedPref.getString("BASE_URL", defValue);
    }

    private void checkPermissions() {
        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST);
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    public void updateFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // onResume is called directly so every attached fragment refreshes its data without a
            // lifecycle change.
            fragment.onResume();
        }
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task, so back leaves
        // the app instead of returning to an earlier screen.
        finishAffinity();
    }


}
