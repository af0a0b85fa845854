package com.bytedance.applog;

import com.bytedance.bdinstall.INetworkClient;

/**
 * Stands in for the event-log SDK's start configuration (not served).
 */
public class InitConfig {
    private final String aid;
    private final String channel;
    private String appName;
    private UriConfig uriConfig;
    private INetworkClient networkClient;
    private boolean autoStart;
    private boolean handleLifeCycle;
    private boolean autoActive;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public INetworkClient getNetworkClient() {
        return networkClient;
    }

    public void setNetworkClient(INetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isHandleLifeCycle() {
        return handleLifeCycle;
    }

    public void setHandleLifeCycle(boolean handleLifeCycle) {
        this.handleLifeCycle = handleLifeCycle;
    }

    public boolean isAutoActive() {
        return autoActive;
    }

    public void setAutoActive(boolean autoActive) {
        this.autoActive = autoActive;
    }
}
