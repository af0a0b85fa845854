/*
 * Stand-in for TTNet's AbsCronetDependAdapter (not served by any registry): the app's Cronet
 * depend (TTNetInit.setCronetDepend, CronetDependManager). The stand-in takes the default TNC
 * config from getGetDomainDefaultJSON, sends getTNCRequestHeader with the TNC request, and calls
 * onServerConfigUpdated whenever a TNC config arrives. The defaults below are what an adapter
 * gives when it does not override a member.
 */
package com.bytedance.ttnet.cronet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsCronetDependAdapter {
    /** A TNC config (JSON) arrived. */
    public void onServerConfigUpdated(String config) {
    }

    public void onNetworkQualityLevelChanged(int level) {
    }

    public void onNetworkQualityRttAndThroughputNotified(int rttMs, int downstreamThroughputKbps,
            int upstreamThroughputKbps) {
    }

    public boolean loggerDebug() {
        return false;
    }

    public Map<String, String> getTNCRequestHeader() {
        return null;
    }

    public String getDeviceId() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getAppId() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public String getChannel() {
        return null;
    }

    public String getVersionCode() {
        return null;
    }

    public String getVersionName() {
        return null;
    }

    public String getUpdateVersionCode() {
        return null;
    }

    public String getManifestVersionCode() {
        return null;
    }

    public String getCarrierRegion() {
        return null;
    }

    public ArrayList<byte[]> getOpaqueData() {
        return null;
    }

    public void sendAppMonitorEvent(String eventName, String events) {
    }

    public String getGetDomainDefaultJSON() {
        return null;
    }

    public List<String> getAbSdkVersion() {
        return null;
    }

    public String getAppInitialRegionInfo() {
        return null;
    }

    public long getAppStartTime() {
        return 0;
    }

    public boolean getLazyInitCronetIPC() {
        return false;
    }

    public boolean getOptInit() {
        return false;
    }

    public boolean getOptNqeDefault() {
        return false;
    }

    public boolean getOptNqePersist() {
        return false;
    }

    public String getStoreIdcRuleJSON() {
        return null;
    }
}
