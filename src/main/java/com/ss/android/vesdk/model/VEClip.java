/*
 * Describes one clip: source path, type, trim range, id, an optional filter, and either a constant
 * speed or a curve speed. Values are set through the nested Builder. getBundle flattens them into
 * a TEBundle under fixed string keys for native code. The Builder writes straight into its clip's
 * fields and build returns that same object, so setter calls made after build still change the
 * built clip.
 */
package com.ss.android.vesdk.model;

import com.ss.android.ttve.nativePort.TEBundle;
import com.ss.android.vesdk.constants.VEClipType;
import com.ss.android.vesdk.conventions.BundleAble;
import com.ss.android.vesdk.filterparam.pub.VEFilter;
import com.ss.android.vesdk.filterparam.pub.VEPoint;
import com.ss.android.vesdk.util.TEBundleFactory;

public class VEClip implements BundleAble {
    private String path;
    private VEClipType type;
    private long trimIn;
    private long trimOut;
    private String id;
    private VEFilter filter;
    /**
     * Defaults to 1.0 when the builder never sets a speed.
     */
    private double speed = 1.0;
    private VEPoint[] curveSpeed;
    private boolean isReverseCurveSpeed = false;
    private boolean isCurveSpeedTransferred = false;

    public String getPath() {
        return path;
    }

    public VEClipType getClipType() {
        return type;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public String getClipId() {
        return id;
    }

    public VEFilter getFilter() {
        return filter;
    }

    public double getSpeed() {
        return speed;
    }

    public VEPoint[] getCurveSpeed() {
        return curveSpeed;
    }

    public boolean isReverseCurveSpeed() {
        return isReverseCurveSpeed;
    }

    @Override
    public TEBundle getBundle() {
        TEBundle bundle;
        // The filter's own bundle becomes the base, so the clip keys below are added to the
        // filter's entries.
        if (filter != null) {
            bundle = TEBundleFactory.from(filter);
            if (bundle == null) {
                // Thrown when the factory cannot turn this filter into a bundle; the message
                // carries the filter type's value.
                throw new RuntimeException("current filter cannot cast to bundle, type = " + this.filter.filterType.value);
            }
        } else {
            bundle = TEBundle.obtain();
        }
        bundle.setString("ClipPath", path);
        // Sent as the enum ordinal, so reordering VEClipType constants changes the number native
        // code receives; an unset type throws NullPointerException here.
        bundle.setInt("ClipType", type.ordinal());
        bundle.setLong("TrimIn", trimIn);
        bundle.setLong("TrimOut", trimOut);
        bundle.setString("ClipId", id);

        bundle.setBool("ReverseCurveSpeed", isReverseCurveSpeed);
        bundle.setDouble("Speed", speed);
        bundle.setBool("isCurveSpeedTransferred", isCurveSpeedTransferred);
        // The curve keys are written only for a non-empty array; a null or empty array leaves
        // CurveSpeedSize, CurveSpeedX and CurveSpeedY out.
        if (curveSpeed != null && curveSpeed.length > 0) {
            bundle.setInt("CurveSpeedSize", curveSpeed.length);
            double[] x = new double[curveSpeed.length];
            double[] y = new double[curveSpeed.length];
            // Splits the points into parallel arrays; for points (0, 1) and (0.5, 2) this gives X
            // = [0, 0.5] and Y = [1, 2] with size 2.
            for (int i = 0; i < curveSpeed.length; i++) {
                x[i] = curveSpeed[i].x;
                y[i] = curveSpeed[i].y;
            }
            bundle.setDoubleArray("CurveSpeedX", x);
            bundle.setDoubleArray("CurveSpeedY", y);
        }
        return bundle;
    }

    public static class Builder {
        private VEClip mExportClip;

        public Builder() {
            mExportClip = new VEClip();
        }

        /**
         * Wraps the given clip without copying it, so every setter edits that clip in place.
         */
        public Builder(VEClip exportClip) {
            mExportClip = exportClip;
        }

        public Builder setPath(String path) {
            mExportClip.path = path;
            return this;
        }

        public Builder setClipType(VEClipType type) {
            mExportClip.type = type;
            return this;
        }

        public Builder setTrimIn(long trimIn) {
            mExportClip.trimIn = trimIn;
            return this;
        }

        public Builder setTrimOut(long trimOut) {
            mExportClip.trimOut = trimOut;
            return this;
        }

        public Builder setClipId(String id) {
            mExportClip.id = id;
            return this;
        }

        public Builder setFilter(VEFilter filter) {
            mExportClip.filter = filter;
            return this;
        }

        public Builder setSpeed(double speed) {
            mExportClip.speed = speed;
            return this;
        }

        public Builder setCurveSpeed(VEPoint[] speed) {
            mExportClip.curveSpeed = speed;
            return this;
        }

        public Builder setReverseCurveSpeed(boolean isReverseCurveSpeed) {
            mExportClip.isReverseCurveSpeed = isReverseCurveSpeed;
            return this;
        }

        public Builder setCurveSpeedIsTransferred(boolean isTransferred) {
            mExportClip.isCurveSpeedTransferred = isTransferred;
            return this;
        }

        /**
         * Returns the same instance on every call.
         */
        public VEClip build() {
            return mExportClip;
        }
    }
}
