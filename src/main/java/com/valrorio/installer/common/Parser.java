/*
 * Turns install-manager JSON into Realm objects: sites, customers, pages of devices, a scanned
 * device and a replacement status. Batch methods write every entry in one transaction on the
 * instance opened at construction; single-object methods go through the static updateObject, which
 * opens its own. Every write uses copyToRealmOrUpdate, so an entry whose primary key is already
 * stored overwrites it.
 */
package com.valrorio.installer.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrorio.installer.realmobject.CustomerModel;
import com.valrorio.installer.realmobject.DeviceReplaceModel;
import com.valrorio.installer.realmobject.DevicesModel;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the install-manager's answers in Realm. The JSON it reads is the contract written at the
 * top of the install-manager stand-in (stubs/server) and followed by the mock files in res/raw.
 */
public class Parser {

    /**
     * Realm instances are bound to the thread that opened them, so a Parser belongs to the thread
     * that built it.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /**
     * Sites of the customer. A site whose id is a key of the FAVORITES preferences is stored as a
     * favourite.
     */
    public void parseSiteList(JSONArray sites, Context context) throws JSONException {
        SharedPreferences favorites = context.getSharedPreferences("FAVORITES", Context.MODE_PRIVATE);
        realm.beginTransaction();
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            SiteListModel model = new SiteListModel();
            model.setSiteId(site.getInt("id"));
            model.setName(site.getString("name"));
            model.setAddress(site.getString("address"));
            model.setCity(site.getString("city"));
            model.setState(site.getString("state"));
            model.setZipCode(site.getString("zipcode"));
            model.setCountry(site.getString("country"));
            // Missing notes become the text "null", as device photos and comments do.
            model.setNotes(site.optString("notes", "null"));
            model.setScannedCount(site.getInt("installed_count"));
            model.setCompleted(site.getBoolean("completed"));
            model.setReplaceDeviceCount(site.getInt("replace_device_count"));
            // Replacements are pending exactly when the count is above zero: 2 gives true, 0 gives
            // false.
            model.setHasReplaceDevice(model.getReplaceDeviceCount() > 0);
            // Favourites live only on the phone: site id 42 is a favourite when the FAVORITES
            // preferences hold the key "42". Both the flag and its text form, "true" or "false",
            // are stored.
            boolean favorite = favorites.contains(model.getSiteId() + "");
            model.setFavorite(favorite);
            model.setFavoriteString(favorite + "");
            realm.copyToRealmOrUpdate(model);
        }
        realm.commitTransaction();
    }

    /** Customers, MSPs among them; msp_id is "" for a customer that no MSP holds. */
    public void parseCustomerList(JSONArray customers) throws JSONException {
        realm.beginTransaction();
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            CustomerModel model = new CustomerModel();
            model.setId(customer.getString("id"));
            model.setName(customer.getString("name"));
            model.setEmail(customer.optString("email", ""));
            model.setMSP(customer.getBoolean("is_msp"));
            // getString throws when msp_id is absent, so the server has to send "" rather than
            // leave the key out.
            model.setMspId(customer.getString("msp_id"));
            model.setAllowConfig(customer.getBoolean("allow_config"));
            model.setRequestApproval(customer.getBoolean("request_approval"));
            // Stamped with the phone's clock at parse time, in seconds, not with a server value.
            model.setUpdatedAt(now());
            realm.copyToRealmOrUpdate(model);
        }
        realm.commitTransaction();
    }

    /** A page of a site's devices: result.devices. */
    public void parseDeviceList(JSONObject response) throws JSONException {
        // Throws before any write when result or devices is missing.
        JSONArray devices = response.getJSONObject("result").getJSONArray("devices");
        realm.beginTransaction();
        for (int i = 0; i < devices.length(); i++) {
            realm.copyToRealmOrUpdate(device(devices.getJSONObject(i)));
        }
        realm.commitTransaction();
    }

    /** The device the server registered from a scan: result. */
    public void parseScannedDevice(JSONObject response) throws JSONException {
        updateObject(device(response.getJSONObject("result")));
    }

    /**
     * Replacement status of a device: result. The detached model keeps its other fields and is
     * stored again with the new status.
     */
    public void parseReplaceStatus(String serialNumber, DevicesModel model, JSONObject response) throws JSONException {
        JSONObject status = response.getJSONObject("result");
        DeviceReplaceModel replaceModel = new DeviceReplaceModel();
        replaceModel.setSerialNumber(serialNumber);
        replaceModel.setReplaceStatus(status.getInt("replace_status"));
        // A JSON null new serial is kept as null, not as the text "null".
        replaceModel.setNewSerialNumber(status.isNull("new_serial_number") ? null : status.getString("new_serial_number"));
        replaceModel.setConnected(status.getBoolean("connected"));
        // A missing site, group or label shows as "--".
        replaceModel.setSite(status.optString("site", "--"));
        replaceModel.setGroup(status.optString("group", "--"));
        replaceModel.setLabel(status.optString("label", "--"));
        replaceModel.setSiteStatus(status.getInt("site_status"));
        replaceModel.setGroupStatus(status.getInt("group_status"));
        replaceModel.setLabelStatus(status.getInt("label_status"));
        // The model must be unmanaged: setting fields on a managed Realm object outside a write
        // transaction fails.
        model.setReplaceModel(replaceModel);
        model.setReplaceStatus(replaceModel.getReplaceStatus());
        // Status 0 means no replacement; any other value, such as 2, marks the device as one to
        // replace.
        model.setHasToReplace(replaceModel.getReplaceStatus() != 0);
        updateObject(model);
    }

    /** Stores the object, replacing the stored one with the same primary key. */
    public static void updateObject(RealmObject object) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(object);
        realm.commitTransaction();
    }

    /**
     * deleteAllFromRealm needs a write transaction on the Realm the results came from; this opens
     * one on the calling thread's default instance, so the results must belong to it.
     */
    public static void deleteObject(RealmResults<? extends RealmObject> results) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        results.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /** A missing photo or comment is stored as the text "null", which the screens test for. */
    private DevicesModel device(JSONObject device) throws JSONException {
        DevicesModel model = new DevicesModel();
        model.setSerialNumber(device.getString("serial_number"));
        model.setId(device.getInt("id"));
        // A JSON null name is stored as null, unlike photo and comments below.
        model.setName(device.isNull("name") ? null : device.getString("name"));
        model.setSiteId(device.getInt("site_id"));
        model.setInstallerId(device.getInt("installer_id"));
        model.setMacAddress(device.getString("mac_address"));
        model.setDeviceType(device.getInt("device_type"));
        model.setDeviceModel(device.getString("model"));
        model.setDeviceStatus(device.getInt("status"));
        model.setApproved(device.getBoolean("approved"));
        model.setReplaceStatus(device.getInt("replace_status"));
        model.setHasToReplace(model.getReplaceStatus() != 0);
        // This record holds only the serial and status; parseReplaceStatus later stores a complete
        // one.
        DeviceReplaceModel replaceModel = new DeviceReplaceModel();
        replaceModel.setSerialNumber(model.getSerialNumber());
        replaceModel.setReplaceStatus(model.getReplaceStatus());
        model.setReplaceModel(replaceModel);
        // Missing location fields become empty text.
        model.setCityName(device.optString("city_name", ""));
        model.setZipCode(device.optString("zipcode", ""));
        model.setGeoAddress(device.optString("geo_address", ""));
        model.setLat_long(device.optString("lat_long", ""));
        model.setInstalledImage(device.isNull("device_image") ? "null" : device.getString("device_image"));
        model.setComments(device.isNull("comments") ? "null" : device.getString("comments"));
        model.setUpdatedAt(device.getLong("updated_at"));
        return model;
    }

    private static long now() {
        // Whole seconds since the epoch, truncated: 5,999 ms gives 5.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }
}
