/*
 * Carries the user's region, ids, action, application Context and extra JSON, fixed at
 * construction, plus two providers of config strings set afterwards. The providers are Kotlin
 * function types returning String, so both Java and Kotlin callers can pass a lambda. The
 * constructor neither checks nor copies its arguments, and each getter returns exactly what was
 * stored.
 */
package ttp.orbu.sdk.init;

import android.content.Context;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

/**
 * What the host tells the SDK at activation: who and where the user is, and extra settings.
 * Java, so Kotlin callers may read both {@code context.extraInfo} and {@code getExtraInfo()}.
 */
public class TTPOrbuContext {
    private final String region;
    private final String userId;
    private final String deviceId;
    private final String userAction;
    private final Context applicationContext;
    private final JSONObject extraInfo;
    /**
     * Both providers stay null until their setters run, so readers must handle a missing provider;
     * a later set replaces the earlier one.
     */
    private Function0<String> generalConfigProvider;
    private Function0<String> orbuCodeConfigProvider;

    public TTPOrbuContext(String region, String userId, String deviceId, String userAction,
                          Context applicationContext, JSONObject extraInfo) {
        this.region = region;
        this.userId = userId;
        this.deviceId = deviceId;
        this.userAction = userAction;
        this.applicationContext = applicationContext;
        this.extraInfo = extraInfo;
    }

    public String getRegion() { return region; }

    public String getUserId() { return userId; }

    public String getDeviceId() { return deviceId; }

    public String getUserAction() { return userAction; }

    public Context getApplicationContext() { return applicationContext; }

    public JSONObject getExtraInfo() { return extraInfo; }

    public Function0<String> getGeneralConfigProvider() { return generalConfigProvider; }

    public void setGeneralConfigProvider(Function0<String> provider) { this.generalConfigProvider = provider; }

    public Function0<String> getOrbuCodeConfigProvider() { return orbuCodeConfigProvider; }

    public void setOrbuCodeConfigProvider(Function0<String> provider) { this.orbuCodeConfigProvider = provider; }

    /**
     * Leaves out applicationContext and both providers, so the printed form shows only the
     * identity fields and extraInfo.
     */
    @Override
    public String toString() {
        return "TTPOrbuContext(region=" + region + ", userId=" + userId + ", deviceId=" + deviceId
                + ", userAction=" + userAction + ", extraInfo=" + extraInfo + ")";
    }
}
