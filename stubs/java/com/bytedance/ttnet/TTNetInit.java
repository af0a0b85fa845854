/*
 * Stand-in for TTNet's TTNetInit (not served by any registry). Keeps the app's depends and hooks;
 * tryInitTTNet starts TTNet: on a background thread it takes the Cronet depend's default TNC
 * config (reported through onServerConfigUpdated), marks TTNet initialised (TTNetInitMetrics
 * callbacks, ttUrlDispatchV2 stops waiting) and, in the main process, asks the config servers for
 * the current TNC config (TNCManager). Requests go through SsRetrofitClient (OkHttp).
 */
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.frameworks.baselib.network.TTNetInitMetrics;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.TTDispatchResult;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.retrofit.SsRetrofitClient;
import com.bytedance.ttnet.tnc.TNCManager;

import org.chromium.CronetDependManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;

public class TTNetInit {
    private static final String TAG = "TTNetInit";
    private static final CountDownLatch sInitDone = new CountDownLatch(1);
    private static final AtomicBoolean sInitStarted = new AtomicBoolean();
    private static volatile ITTNetDepend sTTNetDepend;
    private static volatile AbsCronetDependAdapter sCronetDepend;

    public static void setTTNetDepend(ITTNetDepend depend) {
        sTTNetDepend = depend;
    }

    public static ITTNetDepend getTTNetDepend() {
        return sTTNetDepend;
    }

    public static void setCronetDepend(AbsCronetDependAdapter depend) {
        sCronetDepend = depend;
    }

    /** The depend given to setCronetDepend, else the one CronetDependManager holds. */
    public static AbsCronetDependAdapter getCronetDepend() {
        AbsCronetDependAdapter depend = sCronetDepend;
        return depend != null ? depend : CronetDependManager.inst().getAdapter();
    }

    /**
     * Only the first call starts TTNet. reserved is not used (the app passes null); mainProcess
     * decides whether the TNC config is fetched from the config servers; blockUntilInit makes the
     * call wait until TTNet is initialised.
     */
    public static void tryInitTTNet(Context context, Application application,
            NetworkParams.ApiProcessHook<HttpRequestInfo> apiProcessHook,
            NetworkParams.MonitorProcessHook<HttpRequestInfo> monitorProcessHook, Object reserved,
            boolean mainProcess, boolean blockUntilInit) {
        NetworkParams.setApiProcessHook(apiProcessHook);
        NetworkParams.setMonitorProcessHook(monitorProcessHook);
        if (!sInitStarted.compareAndSet(false, true)) return;
        if (apiProcessHook != null) apiProcessHook.onTryInit();
        Thread init = new Thread(() -> {
            AbsCronetDependAdapter adapter = getCronetDepend();
            try {
                String defaultConfig = adapter != null ? adapter.getGetDomainDefaultJSON() : null;
                if (defaultConfig != null && !defaultConfig.isEmpty()) {
                    TNCManager.getInstance().onConfigReceived(defaultConfig, null);
                }
            } catch (Throwable t) {
                Log.w(TAG, "default TNC config not available: " + t);
            }
            sInitDone.countDown();
            TTNetInitMetrics.onTTNetInitSuccess();
            if (mainProcess) {
                TNCManager.getInstance().fetchFromConfigServers(sTTNetDepend, adapter);
            }
        }, "ttnet-init");
        init.setDaemon(true);
        init.start();
        if (blockUntilInit) {
            try {
                sInitDone.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Builds the HTTP client now rather than on the first request. */
    public static void preInitCronetKernel() {
        SsRetrofitClient.okHttpClient();
    }

    /**
     * Dispatches the URL by the current TNC config, waiting up to timeoutMs for TTNet to finish
     * initialising.
     */
    public static TTDispatchResult ttUrlDispatchV2(String url, int timeoutMs) {
        try {
            if (!sInitDone.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return new TTDispatchResult(url, null, null, TTDispatchResult.DispatchState.TIMEOUT);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new TTDispatchResult(url, null, null, TTDispatchResult.DispatchState.TIMEOUT);
        }
        if (url == null || HttpUrl.parse(url) == null) {
            return new TTDispatchResult(url, null, null, TTDispatchResult.DispatchState.INVALID_URL);
        }
        TNCManager tnc = TNCManager.getInstance();
        return new TTDispatchResult(url, tnc.dispatchUrl(url), tnc.getEtag(), TTDispatchResult.DispatchState.SUCCESS);
    }
}
