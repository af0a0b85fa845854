/*
 * Stand-in for TTNet's NetworkParams (not served by any registry): holds the app's hooks given to
 * TTNetInit.tryInitTTNet. SsRetrofitClient asks the api hook for the common parameters
 * (@AddCommonParam) and reports each request's outcome to both hooks.
 */
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.ttnet.http.HttpRequestInfo;

import java.util.Map;

public class NetworkParams {
    private static volatile ApiProcessHook<HttpRequestInfo> sApiProcessHook;
    private static volatile MonitorProcessHook<HttpRequestInfo> sMonitorProcessHook;

    public interface ApiProcessHook<T> {
        String addRequestVertifyParams(String url, boolean encrypt, Object... requestVerifyParams);

        void onTryInit();

        void handleApiOk(String url, long duration, T requestInfo);

        void handleApiError(String url, Throwable error, long duration, T requestInfo);

        String addCommonParams(String url, boolean post);

        void putCommonParams(Map<String, String> params, boolean post);

        Map<String, String> getCommonParamsByLevel(int level);
    }

    public interface MonitorProcessHook<T> {
        void monitorApiOk(long callStartTime, long callCostTime, String url, String ip, T detail);

        void monitorApiError(long callStartTime, long callCostTime, String url, String ip, T detail, Throwable e);
    }

    public static void setApiProcessHook(ApiProcessHook<HttpRequestInfo> hook) {
        sApiProcessHook = hook;
    }

    public static ApiProcessHook<HttpRequestInfo> getApiProcessHook() {
        return sApiProcessHook;
    }

    public static void setMonitorProcessHook(MonitorProcessHook<HttpRequestInfo> hook) {
        sMonitorProcessHook = hook;
    }

    public static MonitorProcessHook<HttpRequestInfo> getMonitorProcessHook() {
        return sMonitorProcessHook;
    }

    /** Puts the app's common parameters into params (used for form bodies). */
    public static void putCommonParams(Map<String, String> params, boolean post) {
        ApiProcessHook<HttpRequestInfo> hook = sApiProcessHook;
        if (hook != null) {
            hook.putCommonParams(params, post);
        }
    }
}
