/*
 * Keeps a dirty flag that invalidateAll sets and executeBindings clears. Setting the device marks
 * the binding dirty and requests a rebind. The rebind copies the serial, new serial, site, group
 * and label into the text views. No observable fields are tracked, so later changes to the device
 * object appear only after another setDevice or invalidateAll.
 */
package com.valrorio.installer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.valrorio.installer.BR;
import com.valrorio.installer.R;
import com.valrorio.installer.realmobject.DeviceReplaceModel;
import com.valrorio.installer.realmobject.DevicesModel;

/**
 * Binds the device's serial numbers and its replacement's site, group and label into
 * activity_replace.
 */
public class ActivityReplaceBindingImpl extends ActivityReplaceBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slots 1 to 9 feed the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.configParentView, 1);
        sViewsWithIds.put(R.id.configParentView2, 2);
        sViewsWithIds.put(R.id.replacementImageView, 3);
        sViewsWithIds.put(R.id.replacementTextView, 4);
        sViewsWithIds.put(R.id.replaceSerialTextView, 5);
        sViewsWithIds.put(R.id.replaceNewSerialTextView, 6);
        sViewsWithIds.put(R.id.replaceSiteTextView, 7);
        sViewsWithIds.put(R.id.replaceGroupTextView, 8);
        sViewsWithIds.put(R.id.replaceLabelTextView, 9);
    }

    /**
     * Starts at -1, nonzero, so hasPendingBindings reports work before the first bind.
     */
    private long mDirtyFlags = -1;

    public ActivityReplaceBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        // Asks for 10 slots, enough for indexes up to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private ActivityReplaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[1], (LinearLayout) bindings[2],
                (ImageView) bindings[3], (TextView) bindings[4],
                (TextView) bindings[5], (TextView) bindings[6],
                (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9]);
        // Clears any tag the layout set on the root before setRootTag records this binding there.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is written and read under the same lock in hasPendingBindings and
        // executeBindings.
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the device variable is known; any other id returns false.
        if (variableId == BR.device) {
            setDevice((DevicesModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setDevice(@Nullable DevicesModel device) {
        mDevice = device;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        DevicesModel device = mDevice;
        // With no device, the views keep whatever text they had.
        if (device == null) {
            return;
        }
        replaceSerialTextView.setText(device.getSerialNumber());
        DeviceReplaceModel replaceModel = device.getReplaceModel();
        // Without a replacement record only the old serial is written; the other four views keep
        // their text.
        if (replaceModel != null) {
            replaceNewSerialTextView.setText(replaceModel.getNewSerialNumber());
            replaceSiteTextView.setText(replaceModel.getSite());
            replaceGroupTextView.setText(replaceModel.getGroup());
            replaceLabelTextView.setText(replaceModel.getLabel());
        }
    }
}
