package com.valrorio.installer.common;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.valrorio.installer.R;
import com.valrorio.installer.realmobject.LoggedInUserModel;

import io.realm.Realm;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the app's events to Mixpanel, with the project token of R.string.mixpanel_token.
 */
public class Analytics {
    private final MixpanelAPI mixpanel;

    public Analytics(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token), false);
    }

    /** Ties later events to the signed-in installer, when one is stored. */
    public void initialise() {
        LoggedInUserModel user = Realm.getDefaultInstance().where(LoggedInUserModel.class).findFirst();
        if (user != null) {
            mixpanel.identify(user.getInstallerId() + "");
        }
    }

    public void mixpanelEvent(String eventName, Map<String, ?> properties) {
        mixpanel.track(eventName, properties == null ? null : new JSONObject(properties));
    }
}
