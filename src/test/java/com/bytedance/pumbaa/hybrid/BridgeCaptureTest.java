/*
 * Drives a JS bridge call by hand through the hybrid hooks. A bridge object is recorded under a JS
 * interface name for a WebView, and the action invoker's pre-invoke and post-invoke run around a
 * call. A callback script with the same callback id is then injected. Each step should log a
 * jsbInvoke event under Pumbaa-Event, first with report opportunity RETURN and then with CALLBACK,
 * and parameter values should be replaced by their type names.
 */
package com.bytedance.pumbaa.hybrid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.pumbaa.PumbaaStart;
import com.bytedance.pumbaa.hybrid.impl.HybridHookServiceImpl;
import com.bytedance.pumbaa.hybrid.impl.jsi.WebJSIRecorder;
import com.bytedance.pumbaa.hybrid.impl.proxy.HybridActionInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A JS bridge call through a WebView interface is captured on return and on its callback. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCaptureTest {

    /**
     * Stands in for the object a page calls; its call method is never run, only named in the
     * invoker calls.
     */
    static class JsBridge {
        @SuppressWarnings("unused")
        public void call(String message) {
        }
    }

    @Test
    public void capturesInvokeReturnAndCallbackOfABridgeCall() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        HybridHookServiceImpl hook = HybridTestSupport.startHybridMonitor();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        JsBridge bridge = new JsBridge();
        // Links the bridge object to the WebView and to the interface name that the injected
        // script calls later.
        WebJSIRecorder.INSTANCE.record(bridge, webView, "ToutiaoJSBridge");

        HybridActionInvoker invoker = new HybridActionInvoker();
        // The descriptor matches call taking a String and returning void, the same as the bridge's
        // method.
        ExtraInfo extra = new ExtraInfo(false, "(Ljava/lang/String;)V", "");
        // The single argument is the bridge message: func names the JSB, and __callback_id cb42
        // pairs it with the callback script sent later.
        Object[] args = {"{\"func\":\"getUserInfo\",\"__callback_id\":\"cb42\",\"namespace\":\"host\",\"params\":{\"uid\":7}}"};
        // Expects preInvoke not to intercept this monitored call; the test then reports the call's
        // return.
        assertFalse(invoker.preInvoke(300001, "com.example.JsBridge", "call", bridge, args, "(Ljava/lang/String;)V", extra).isIntercept());
        // A null result with the last flag true reports a completed call, and the RETURN event
        // awaited below follows from it.
        invoker.postInvoke(300001, "com.example.JsBridge", "call", bridge, args, null, extra, true);
        String onReturn = HybridTestSupport.awaitEvent("hybrid_security_monitor_jsbInvoke", "RETURN");
        assertTrue(onReturn, onReturn.contains("\"JSBName\":\"getUserInfo\"") && onReturn.contains("\"report_opportunity\":\"RETURN\""));
        // uid 7 is logged as the type name Integer, so its value stays out of the report.
        assertTrue("parameter values are masked by type", onReturn.contains("\"uid\":\"Integer\""));

        // The script calls the handler on the interface name recorded above, with msg type
        // callback and the same cb42 id that ties it to the earlier call.
        hook.onInjectJs(webView, "loadUrl", "javascript:ToutiaoJSBridge._handleMessageFromToutiao("
                + "{\"__callback_id\":\"cb42\",\"__msg_type\":\"callback\",\"__params\":{\"name\":\"n\"}})", null);
        String onCallback = HybridTestSupport.awaitEvent("hybrid_security_monitor_jsbInvoke", "\"report_opportunity\":\"CALLBACK\"");
        // The callback's name parameter is also masked to its type.
        assertTrue(onCallback, onCallback.contains("\"name\":\"String\""));
    }
}
