/*
 * Describes one preview-frame request: the get mode, whether effects apply, a target size and
 * three callbacks. The defaults are normal mode with full effect. The Builder writes straight into
 * the settings object it holds, so build() returns that same instance. TERecorderBase keeps these
 * settings as render state for getPreviewFrame, getPreviewFrameWithOrigin and renderFrame.
 */
package com.ss.android.vesdk;

import com.ss.android.ttve.model.VEFrame;

import java.util.HashMap;

/**
 * A request for one preview frame: its mode, effect, size and the callbacks that receive it. The
 * builder edits the settings it was given in place.
 */
public class VEGetFrameSettings {
    public enum VEGetFrameType {
        NORMAL_GET_FRAME_MODE, HD_GET_FRAME_MODE, RENDER_PICTURE_MODE
    }

    public enum VEGetFrameEffectType {
        NO_EFFECT, FULL_EFFECT
    }

    public interface IGetFrameCallback {
        void onResult(int[] nativeTex, int targetTexId, int position);

        void onResult(VEFrame frame, int resultCode);
    }

    public interface IGetFrameOnInfoCallback {
        void onInfo(HashMap<String, String> info);
    }

    private VEGetFrameType mGetFrameType = VEGetFrameType.NORMAL_GET_FRAME_MODE;
    private VEGetFrameEffectType mEffectType = VEGetFrameEffectType.FULL_EFFECT;
    /**
     * Stays null until the builder sets it.
     */
    private VESize mTargetResolution;
    private IGetFrameCallback mGetFrameCallback;
    /**
     * A separate slot from mGetFrameCallback that uses the same callback interface, so each can be
     * set or left null on its own.
     */
    private IGetFrameCallback mGetOriginFrameCallback;
    private IGetFrameOnInfoCallback mGetFrameOnInfoCallback;

    public VEGetFrameType getGetFrameType() {
        return mGetFrameType;
    }

    public VEGetFrameEffectType getEffectType() {
        return mEffectType;
    }

    public VESize getTargetResolution() {
        return mTargetResolution;
    }

    public IGetFrameCallback getGetFrameCallback() {
        return mGetFrameCallback;
    }

    public IGetFrameCallback getGetOriginFrameCallback() {
        return mGetOriginFrameCallback;
    }

    public IGetFrameOnInfoCallback getGetFrameOnInfoCallback() {
        return mGetFrameOnInfoCallback;
    }

    public static class Builder {
        private final VEGetFrameSettings mSettings;

        public Builder() {
            this(new VEGetFrameSettings());
        }

        /**
         * Wraps the given settings without copying them. Setter calls on this builder change that
         * object, even after build() has returned it.
         */
        public Builder(VEGetFrameSettings settings) {
            mSettings = settings;
        }

        public Builder setGetFrameType(VEGetFrameType type) {
            mSettings.mGetFrameType = type;
            return this;
        }

        public Builder setEffectType(VEGetFrameEffectType type) {
            mSettings.mEffectType = type;
            return this;
        }

        public Builder setTargetResolution(VESize size) {
            mSettings.mTargetResolution = size;
            return this;
        }

        public Builder setGetFrameCallback(IGetFrameCallback callback) {
            mSettings.mGetFrameCallback = callback;
            return this;
        }

        public Builder setGetOriginFrameCallback(IGetFrameCallback callback) {
            mSettings.mGetOriginFrameCallback = callback;
            return this;
        }

        public Builder setGetFrameOnInfoCallback(IGetFrameOnInfoCallback callback) {
            mSettings.mGetFrameOnInfoCallback = callback;
            return this;
        }

        /**
         * Returns the held instance itself, so calling build twice yields the same object.
         */
        public VEGetFrameSettings build() {
            return mSettings;
        }
    }
}
