/*
 * Checks the request path of the policy decision service. A check interceptor is added to the
 * shared config center's list, and a request for the matching API id then reports start with the
 * interceptor's name. Next the original action is called, then finish with code 0, and the
 * action's data is returned. The interceptor is removed in a finally block because the list is
 * global and would otherwise change later requests in the process.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;

import com.bytedance.pumbaa.pdp.api.CheckInterceptor;
import com.bytedance.pumbaa.pdp.api.DecisionCallback;
import com.bytedance.pumbaa.pdp.api.DecisionEvent;
import com.bytedance.pumbaa.pdp.api.IPolicyDecision;
import com.bytedance.pumbaa.pdp.api.PDPResult;
import com.bytedance.pumbaa.pdp.api.RequestInfo;
import com.bytedance.pumbaa.pdp.config.PDPConfigCenter;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A policy request runs the check interceptors, calls the action and tells the callback each step. */
@RunWith(RobolectricTestRunner.class)
public class PolicyDecisionTest {

    @Test
    public void requestRunsInterceptorsThenTheActionAndReportsEachStep() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        CheckInterceptor clipboardGuard = new CheckInterceptor() {
            // Matches only this API id, so requests for any other id are not marked as
            // intercepted.
            public boolean intercept(RequestInfo info) { return info.getApiId() == 101803; }
            public String name() { return "clipboard_guard"; }
        };
        PDPConfigCenter.INSTANCE.getCheckInterceptors().add(clipboardGuard);
        List<String> steps = new ArrayList<>();
        // Each callback step appends a string, so the list records both the order of the steps and
        // their details.
        DecisionCallback callback = new DecisionCallback() {
            public void onStart(DecisionEvent e) { steps.add("start " + e.getIntercepted() + " " + e.getInterceptor()); }
            public void onCallOrigin(DecisionEvent e) { steps.add("origin"); }
            public void onFinish(DecisionEvent e) { steps.add("finish " + e.getResult().getCode()); }
        };
        try {
            IPolicyDecision pdp = ServiceManager.get().getService(IPolicyDecision.class);
            // The final lambda is the original action; its return value comes back as the result's
            // action data.
            PDPResult result = pdp.request(Collections.singletonMap("page", "Login"), "bpea", 101803, null, callback, () -> "clip");
            assertEquals("clip", result.getActionData());
            // The order is start, then origin, then finish; an intercepted check still lets the
            // action run here, ending with code 0.
            assertEquals(Arrays.asList("start true clipboard_guard", "origin", "finish 0"), steps);
        } finally {
            PDPConfigCenter.INSTANCE.getCheckInterceptors().remove(clipboardGuard);
        }
    }
}
