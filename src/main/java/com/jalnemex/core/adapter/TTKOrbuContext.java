/*
 * Immutable holder of activation data: the constructor stores each argument as given and the
 * getters return it, with no checks or copies. The JSON objects therefore stay shared with the
 * caller, and later changes the caller makes to them show through the getters.
 */
package com.jalnemex.core.adapter;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the host passes at activation. Java, so Kotlin callers may use both
 * {@code context.extraInfo} and {@code getRegion()}.
 */
public class TTKOrbuContext {
    private final String region;
    private final String userId;
    private final String deviceId;
    private final String userAction;
    private final Context applicationContext;
    private final JSONObject extraInfo;
    private final JSONObject extraConfig;
    private final int nativeReportStrategy;

    public TTKOrbuContext(String region, String userId, String deviceId, String userAction,
                          Context applicationContext, JSONObject extraInfo, JSONObject extraConfig,
                          int nativeReportStrategy) {
        this.region = region;
        this.userId = userId;
        this.deviceId = deviceId;
        this.userAction = userAction;
        // Stored as passed; the constructor does not call getApplicationContext on it.
        this.applicationContext = applicationContext;
        this.extraInfo = extraInfo;
        this.extraConfig = extraConfig;
        this.nativeReportStrategy = nativeReportStrategy;
    }

    public String getRegion() { return region; }

    public String getUserId() { return userId; }

    public String getDeviceId() { return deviceId; }

    public String getUserAction() { return userAction; }

    public Context getApplicationContext() { return applicationContext; }

    public JSONObject getExtraInfo() { return extraInfo; }

    public JSONObject getExtraConfig() { return extraConfig; }

    public int getNativeReportStrategy() { return nativeReportStrategy; }

    @Override
    public String toString() {
        // Leaves out applicationContext and extraConfig, so logging a context prints neither.
        return "TTKOrbuContext(region=" + region + ", userId=" + userId + ", deviceId=" + deviceId
                + ", userAction=" + userAction + ", extraInfo=" + extraInfo
                + ", nativeReportStrategy=" + nativeReportStrategy + ")";
    }
}
