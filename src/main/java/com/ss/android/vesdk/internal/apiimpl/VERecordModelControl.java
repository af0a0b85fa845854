package com.ss.android.vesdk.internal.apiimpl;

import com.ss.android.vesdk.IVERecorderModelControl;

/**
 * The model (segment) control of a recorder-business instance, loaded by name by
 * VERecorderBusiness. disable() stops it taking commands before it is destroyed.
 */
public class VERecordModelControl extends VERecordControlBase implements IVERecorderModelControl {
    private boolean mEnabled = true;

    public VERecordModelControl() {
    }

    @Override
    public void disable() {
        mEnabled = false;
    }
}
