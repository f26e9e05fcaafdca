/*
 * An Android Application subclass that sets up Realm at startup and installs the default
 * configuration.
 */
package com.valrorio.installer.realmobject;

import android.app.Application;

import io.realm.Realm;

public class RealmConfiguration extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        // The name is fully qualified because this class shadows io.realm.RealmConfiguration.
        // Realm.init must run first. When the schema changes, stored data is deleted instead of
        // migrated.
        io.realm.RealmConfiguration config = new io.realm.RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
    }
}
