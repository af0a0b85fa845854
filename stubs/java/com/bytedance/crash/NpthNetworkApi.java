/*
 * Stand-in for Npth's (the crash SDK's) network hooks (not served by any registry): the HTTP
 * service that crash reports are sent with, a callback told which transport each upload uses,
 * and the provider of extra request headers.
 */
package com.bytedance.crash;

import com.bytedance.crash.service.IHttpService;
import com.bytedance.crash.service.INetworkCallback;
import com.bytedance.crash.service.IRequestHeaderProvider;

public final class NpthNetworkApi {
    private static volatile IHttpService sHttpService;
    private static volatile INetworkCallback sNetworkCallback;
    private static volatile IRequestHeaderProvider sRequestHeaderProvider;

    private NpthNetworkApi() {
    }

    public static void setHttpService(IHttpService httpService) {
        sHttpService = httpService;
    }

    /** The service crash reports are uploaded with; null until a host sets one. */
    public static IHttpService getHttpService() {
        return sHttpService;
    }

    public static void setNetworkCallback(INetworkCallback callback) {
        sNetworkCallback = callback;
    }

    public static INetworkCallback getNetworkCallback() {
        return sNetworkCallback;
    }

    public static void setRequestHeaderProvider(IRequestHeaderProvider provider) {
        sRequestHeaderProvider = provider;
    }

    public static IRequestHeaderProvider getRequestHeaderProvider() {
        return sRequestHeaderProvider;
    }
}
