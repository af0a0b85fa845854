/*
 * Stand-in for the APM SDK's LaunchInitConfig (com.bytedance.apm.launch, not served by any
 * registry): what to collect about the app's launch.
 */
package com.bytedance.apm.launch;

public class LaunchInitConfig {
    private final boolean collectPerfData;
    private final boolean collectDeviceInfo;
    private final boolean collectNetData;
    private final boolean collectTimingTrace;
    private final boolean collectSlowLaunchTrace;
    private final long maxCollectTimeMs;
    private final long slowLaunchThresholdMs;

    private LaunchInitConfig(Builder builder) {
        collectPerfData = builder.collectPerfData;
        collectDeviceInfo = builder.collectDeviceInfo;
        collectNetData = builder.collectNetData;
        collectTimingTrace = builder.collectTimingTrace;
        collectSlowLaunchTrace = builder.collectSlowLaunchTrace;
        maxCollectTimeMs = builder.maxCollectTimeMs;
        slowLaunchThresholdMs = builder.slowLaunchThresholdMs;
    }

    @Override
    public String toString() {
        return "LaunchInitConfig{perfData=" + collectPerfData + ", deviceInfo=" + collectDeviceInfo
                + ", netData=" + collectNetData + ", timingTrace=" + collectTimingTrace
                + ", slowLaunchTrace=" + collectSlowLaunchTrace + ", maxCollectTimeMs=" + maxCollectTimeMs
                + ", slowLaunchThresholdMs=" + slowLaunchThresholdMs + "}";
    }

    public static class Builder {
        private boolean collectPerfData;
        private boolean collectDeviceInfo;
        private boolean collectNetData;
        private boolean collectTimingTrace;
        private boolean collectSlowLaunchTrace;
        private long maxCollectTimeMs;
        private long slowLaunchThresholdMs;

        public Builder collectPerfData() {
            collectPerfData = true;
            return this;
        }

        public Builder collectDeviceInfo() {
            collectDeviceInfo = true;
            return this;
        }

        public Builder collectNetData() {
            collectNetData = true;
            return this;
        }

        public Builder collectTimingTrace() {
            collectTimingTrace = true;
            return this;
        }

        public Builder collectSlowLaunchTrace() {
            collectSlowLaunchTrace = true;
            return this;
        }

        public Builder setMaxCollectTimeMs(long maxCollectTimeMs) {
            this.maxCollectTimeMs = maxCollectTimeMs;
            return this;
        }

        public Builder setSlowLaunchThreshold(long slowLaunchThresholdMs) {
            this.slowLaunchThresholdMs = slowLaunchThresholdMs;
            return this;
        }

        public LaunchInitConfig build() {
            return new LaunchInitConfig(this);
        }
    }
}
