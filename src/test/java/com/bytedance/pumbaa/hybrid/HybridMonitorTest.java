/*
 * Checks that the hybrid hook service, once started with the test configs, reports WebView
 * activity to the event monitor. It logs a navigationStart event for a page start and for a Custom
 * Tab launch, and a jsGuard event for evaluateJavascript. The page-start report keeps the path and
 * the query keys but not the query values.
 */
package com.bytedance.pumbaa.hybrid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.bytedance.pumbaa.PumbaaStart;
import com.bytedance.pumbaa.hybrid.impl.HybridHookServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Page starts, Custom Tab launches and JS injections in a WebView are reported to the event monitor. */
@RunWith(RobolectricTestRunner.class)
public class HybridMonitorTest {

    @Test
    public void reportsNavigationCustomTabAndJsInjection() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        HybridHookServiceImpl hook = HybridTestSupport.startHybridMonitor();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // The WebView is placed in the activity's layout before the hooks see it.
        activity.setContentView(webView);

        hook.onHybridPageStart("https://m.example.com/pay/index?order=1&token=x", webView, "H5");
        String navigation = HybridTestSupport.awaitEvent("hybrid_security_monitor_navigationStart");
        // The path is matched with escaped slashes, as it appears in the logged JSON; the order
        // key appears as a quoted name.
        assertTrue(navigation, navigation.contains("\"path\":\"\\/pay\\/index\"") && navigation.contains("\"order\""));
        assertTrue("query values stay out of the report", !navigation.contains("token=x"));

        hook.onLaunchCustomTab("https://partner.example.org/offer", 7);
        assertTrue(HybridTestSupport.awaitEvent("hybrid_security_monitor_navigationStart") != null);

        hook.onInjectJs(webView, "evaluateJavascript", "document.title", null);
        String js = HybridTestSupport.awaitEvent("hybrid_security_monitor_jsGuard");
        // The inject method is logged under the name given to onInjectJs.
        assertTrue(js, js.contains("\"injectMethod\":\"evaluateJavascript\""));
    }
}
