/*
 * Stand-in for the APM SDK's ApmInitConfig (com.bytedance.apm.config, not served by any registry):
 * the tracing settings given to Apm.init. Trace flags given one by one are combined.
 */
package com.bytedance.apm.config;

import com.bytedance.apm.launch.LaunchInitConfig;

public class ApmInitConfig {
    private final int traceExtraFlags;
    private final int cacheBufferCount;
    private final long traceExtraCollectTimeMs;
    private final boolean reportEvilMethodSwitch;
    private final long evilMethodThresholdMs;
    private final boolean fullFpsTracer;
    private final LaunchInitConfig launchInitConfig;

    private ApmInitConfig(Builder builder) {
        traceExtraFlags = builder.traceExtraFlags;
        cacheBufferCount = builder.cacheBufferCount;
        traceExtraCollectTimeMs = builder.traceExtraCollectTimeMs;
        reportEvilMethodSwitch = builder.reportEvilMethodSwitch;
        evilMethodThresholdMs = builder.evilMethodThresholdMs;
        fullFpsTracer = builder.fullFpsTracer;
        launchInitConfig = builder.launchInitConfig;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "ApmInitConfig{traceExtraFlags=0x" + Integer.toHexString(traceExtraFlags)
                + ", cacheBufferCount=" + cacheBufferCount + ", traceExtraCollectTimeMs=" + traceExtraCollectTimeMs
                + ", reportEvilMethod=" + reportEvilMethodSwitch + ", evilMethodThresholdMs=" + evilMethodThresholdMs
                + ", fullFpsTracer=" + fullFpsTracer + ", launch=" + launchInitConfig + "}";
    }

    public static class Builder {
        private int traceExtraFlags;
        private int cacheBufferCount;
        private long traceExtraCollectTimeMs;
        private boolean reportEvilMethodSwitch;
        private long evilMethodThresholdMs;
        private boolean fullFpsTracer;
        private LaunchInitConfig launchInitConfig;

        public Builder traceExtraFlag(int flag) {
            traceExtraFlags |= flag;
            return this;
        }

        public Builder cacheBufferCount(int cacheBufferCount) {
            this.cacheBufferCount = cacheBufferCount;
            return this;
        }

        public Builder traceExtraCollectTimeMs(long traceExtraCollectTimeMs) {
            this.traceExtraCollectTimeMs = traceExtraCollectTimeMs;
            return this;
        }

        public Builder reportEvilMethodSwitch(boolean reportEvilMethodSwitch) {
            this.reportEvilMethodSwitch = reportEvilMethodSwitch;
            return this;
        }

        public Builder evilMethodThresholdMs(long evilMethodThresholdMs) {
            this.evilMethodThresholdMs = evilMethodThresholdMs;
            return this;
        }

        public Builder fullFpsTracer(boolean fullFpsTracer) {
            this.fullFpsTracer = fullFpsTracer;
            return this;
        }

        public Builder launchInitConfig(LaunchInitConfig launchInitConfig) {
            this.launchInitConfig = launchInitConfig;
            return this;
        }

        public ApmInitConfig build() {
            return new ApmInitConfig(this);
        }
    }
}
