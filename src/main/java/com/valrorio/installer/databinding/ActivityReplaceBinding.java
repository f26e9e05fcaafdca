/*
 * Declares the view references and the device variable of the activity_replace layout.
 * ActivityReplaceBindingImpl passes the views in through the constructor and writes the device's
 * texts into them when it binds. Callers set the device with setDevice and read it back with
 * getDevice.
 */
package com.valrorio.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valrorio.installer.realmobject.DevicesModel;

/**
 * Binding of layout activity_replace, with its variable device.
 */
public abstract class ActivityReplaceBinding extends ViewDataBinding {
    /**
     * Views of the layout, found once when the binding is built and fixed for its lifetime.
     */
    public final LinearLayout configParentView;
    public final LinearLayout configParentView2;
    public final ImageView replacementImageView;
    public final TextView replacementTextView;
    public final TextView replaceSerialTextView;
    public final TextView replaceNewSerialTextView;
    public final TextView replaceSiteTextView;
    public final TextView replaceGroupTextView;
    public final TextView replaceLabelTextView;

    /**
     * The last device given to setDevice; null until one is set.
     */
    @Nullable
    protected DevicesModel mDevice;

    protected ActivityReplaceBinding(Object bindingComponent, View root, int localFieldCount,
                                     LinearLayout configParentView, LinearLayout configParentView2,
                                     ImageView replacementImageView, TextView replacementTextView,
                                     TextView replaceSerialTextView, TextView replaceNewSerialTextView,
                                     TextView replaceSiteTextView, TextView replaceGroupTextView,
                                     TextView replaceLabelTextView) {
        // localFieldCount tells ViewDataBinding how many observable fields to track for change
        // listeners.
        super(bindingComponent, root, localFieldCount);
        this.configParentView = configParentView;
        this.configParentView2 = configParentView2;
        this.replacementImageView = replacementImageView;
        this.replacementTextView = replacementTextView;
        this.replaceSerialTextView = replaceSerialTextView;
        this.replaceNewSerialTextView = replaceNewSerialTextView;
        this.replaceSiteTextView = replaceSiteTextView;
        this.replaceGroupTextView = replaceGroupTextView;
        this.replaceLabelTextView = replaceLabelTextView;
    }

    /**
     * Implementations store the device and schedule a rebind.
     */
    public abstract void setDevice(@Nullable DevicesModel device);

    @Nullable
    public DevicesModel getDevice() {
        return mDevice;
    }
}
