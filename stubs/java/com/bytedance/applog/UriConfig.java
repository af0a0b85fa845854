package com.bytedance.applog;

import com.bytedance.bdinstall.Env;

/**
 * Stands in for the event-log SDK's endpoint configuration (not served): the install environment
 * (device register) and the event, real-time event and log-settings URLs.
 */
public final class UriConfig {
    private final Env installEnv;
    private final String[] sendUris;
    private final String[] realUris;
    private final String settingUri;

    private UriConfig(Builder builder) {
        this.installEnv = builder.installEnv;
        this.sendUris = builder.sendUris;
        this.realUris = builder.realUris;
        this.settingUri = builder.settingUri;
    }

    public Env getInstallEnv() {
        return installEnv;
    }

    public String[] getSendUris() {
        return sendUris;
    }

    public String[] getRealUris() {
        return realUris;
    }

    public String getSettingUri() {
        return settingUri;
    }

    public static final class Builder {
        private Env installEnv;
        private String[] sendUris = new String[0];
        private String[] realUris = new String[0];
        private String settingUri;

        public Builder setInstallEnv(Env env) {
            this.installEnv = env;
            return this;
        }

        public Builder setSendUris(String[] uris) {
            this.sendUris = uris;
            return this;
        }

        public Builder setRealUris(String[] uris) {
            this.realUris = uris;
            return this;
        }

        public Builder setSettingUri(String uri) {
            this.settingUri = uri;
            return this;
        }

        public UriConfig build() {
            return new UriConfig(this);
        }
    }
}
