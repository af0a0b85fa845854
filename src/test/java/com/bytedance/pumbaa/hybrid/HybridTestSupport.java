/*
 * Shared helpers for the hybrid tests. startHybridMonitor starts the hook service and the pure
 * monitor service from the service manager with fixed configs and returns the hook's
 * implementation. awaitEvent polls Robolectric's captured log under the Pumbaa-Event tag until an
 * event of a given service type shows up. Tests start Pumbaa first, then call startHybridMonitor,
 * then drive the hooks and wait with awaitEvent.
 */
package com.bytedance.pumbaa.hybrid;

import com.bytedance.pumbaa.hybrid.api.IHybridHookService;
import com.bytedance.pumbaa.hybrid.base.BridgeConfig;
import com.bytedance.pumbaa.hybrid.base.HybridConfig;
import com.bytedance.pumbaa.hybrid.base.InnerDomainConfig;
import com.bytedance.pumbaa.hybrid.base.JsGuardConfig;
import com.bytedance.pumbaa.hybrid.base.NavigationConfig;
import com.bytedance.pumbaa.hybrid.impl.HybridHookServiceImpl;
import com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService;
import com.bytedance.pumbaa.hybrid.monitor.config.BridgeMonitorConfig;
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorConfig;
import com.bytedance.pumbaa.hybrid.monitor.config.JsInjectionMonitorConfig;
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;

/** Starts the hybrid monitor the way the sandbox's HybridMonitor.init does, its sample rates left to the received settings. */
final class HybridTestSupport {
    private HybridTestSupport() {
    }

    /**
     * Inits the hook with navigation on, the bridge on, example.com as an inner domain and a
     * default JS guard. It then inits the monitor with WebView, bridge and JS injection monitoring
     * on and empty bridge lists; the null arguments are left as they are.
     */
    static HybridHookServiceImpl startHybridMonitor() {
        IHybridHookService hook = ServiceManager.get().getService(IHybridHookService.class);
        NavigationConfig navigation = new NavigationConfig();
        navigation.setEnable(true);
        hook.init(new HybridConfig(navigation, new BridgeConfig(true, null),
                new InnerDomainConfig(Collections.singletonList("example.com")), new JsGuardConfig()));
        ServiceManager.get().getService(IHybridMonitorPureService.class).init(new HybridMonitorConfig(
                new WebViewMonitorConfig(true, true, true, true, null, null, null),
                new BridgeMonitorConfig(true, new ArrayList<>(), new ArrayList<>(), null),
                new JsInjectionMonitorConfig(true, null), null), null);
        // The service registered for the interface must be this implementation class, otherwise
        // the cast throws ClassCastException.
        return (HybridHookServiceImpl) hook;
    }

    /** Waits for the event monitor (EventMonitorImpl logs each event) to log an event of the type. */
    static String awaitEvent(String type) throws InterruptedException {
        // Passes an empty part, so only the service type decides the match.
        return awaitEvent(type, "");
    }

    /** As awaitEvent(type), for an event whose log line also contains part. */
    static String awaitEvent(String type, String part) throws InterruptedException {
        // Up to 100 rounds of 50 ms each, about five seconds, before the helper gives up.
        for (int i = 0; i < 100; i++) {
            // The whole captured log is scanned each round, so a line logged before this call,
            // even one an earlier step matched, can be returned.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pumbaa-Event")) {
                // The closing quote after the type stops a prefix from matching: a type of
                // hybrid_security_monitor_jsb would not match a line whose service is
                // hybrid_security_monitor_jsbInvoke.
                if (item.msg.contains("\"service\":\"" + type + "\"") && item.msg.contains(part)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        // Throws AssertionError so that a missing event fails the test rather than returning null
        // to the caller.
        throw new AssertionError("no " + type + " event with " + part);
    }
}
