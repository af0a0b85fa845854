/*
 * The flag is set only through the Builder, and sync stays false unless setSync(true) is called.
 */
package com.ss.android.vesdk.model;

/**
 * How pre-play stops: synchronously or not.
 */
public class VEPrePlayStopParams {
    private boolean sync;

    public boolean isSync() {
        return sync;
    }

    public static class Builder {
        private final VEPrePlayStopParams params = new VEPrePlayStopParams();

        public Builder setSync(boolean sync) {
            params.sync = sync;
            return this;
        }

        public VEPrePlayStopParams build() {
            // Returns the builder's single instance, so a later setSync call still changes it.
            return params;
        }
    }
}
