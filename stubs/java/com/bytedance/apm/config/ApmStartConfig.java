/*
 * Stand-in for the APM SDK's ApmStartConfig (com.bytedance.apm.config, not served by any registry):
 * the app's identity and the add-ons given to Apm.start.
 */
package com.bytedance.apm.config;

import com.bytedance.apm.core.IDynamicParams;

import java.util.ArrayList;
import java.util.List;

public class ApmStartConfig {
    private final int aid;
    private final String appVersion;
    private final String channel;
    private final String updateVersionCode;
    private final String deviceId;
    private final List<Object> widgets;
    private final IDynamicParams dynamicParams;

    private ApmStartConfig(Builder builder) {
        aid = builder.aid;
        appVersion = builder.appVersion;
        channel = builder.channel;
        updateVersionCode = builder.updateVersionCode;
        deviceId = builder.deviceId;
        widgets = new ArrayList<>(builder.widgets);
        dynamicParams = builder.dynamicParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        List<String> widgetNames = new ArrayList<>();
        for (Object widget : widgets) {
            widgetNames.add(widget.getClass().getSimpleName());
        }
        return "ApmStartConfig{aid=" + aid + ", appVersion=" + appVersion + ", channel=" + channel
                + ", updateVersionCode=" + updateVersionCode + ", deviceId=" + deviceId
                + ", widgets=" + widgetNames + ", dynamicParams=" + (dynamicParams != null) + "}";
    }

    public static class Builder {
        private int aid;
        private String appVersion;
        private String channel;
        private String updateVersionCode;
        private String deviceId;
        private final List<Object> widgets = new ArrayList<>();
        private IDynamicParams dynamicParams;

        public Builder aid(int aid) {
            this.aid = aid;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder updateVersionCode(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /** An add-on started with the APM (the caller's cloud-message widget); null is ignored. */
        public Builder widget(Object widget) {
            if (widget != null) {
                widgets.add(widget);
            }
            return this;
        }

        public Builder dynamicParams(IDynamicParams dynamicParams) {
            this.dynamicParams = dynamicParams;
            return this;
        }

        public ApmStartConfig build() {
            return new ApmStartConfig(this);
        }
    }
}
