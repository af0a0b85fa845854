/*
 * Checks the call chain for wrapped SDK calls. A client built from the default builder with two
 * added interceptors is installed, and two calls then run through it. Each interceptor records
 * what it sees and calls proceed to pass the request on. The second interceptor returns its own
 * 403 response when the dataflow id in the extra params is blocked, so nothing after it runs for
 * that call.
 */
package com.bytedance.tpsw.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A wrapped third-party SDK call runs the host's checkers in order; a checker can stop it. */
@RunWith(RobolectricTestRunner.class)
public class SDKCallChainTest {

    @Test
    public void checkersRunInOrderAndTheFirstRefusalStopsTheCall() throws Exception {
        List<String> seen = new ArrayList<>();
        // The calls made below through newCall go through this client, as the seen list confirms.
        SDKCallManager.newClient(SDKCallManager.getDefaultClientBuilder()
                .addInterceptor(chain -> {
                    seen.add("first:" + chain.request().getMethodName());
                    return chain.proceed(chain.request());
                })
                .addInterceptor(chain -> {
                    // The dataflow id is read from the request's extra params map under the
                    // x-tt-dataflow-id key.
                    Object dfid = chain.request().getExtraParams().get("x-tt-dataflow-id");
                    seen.add("second:" + dfid);
                    if ("blocked".equals(dfid)) {
                        // Returning a response instead of calling proceed ends the chain here, and
                        // the request is attached to that response.
                        return new SDKCallResponse.Builder().request(chain.request()).code(403).message("sandbox").build();
                    }
                    return chain.proceed(chain.request());
                })
                .build());

        SDKCallResponse passed = SDKCallManager.newCall(new SDKCallRequest("AppsFlyer", "logEvent", null,
                Collections.singletonMap("x-tt-dataflow-id", "939524106"))).execute();
        // Code 0 and the message success come from the end of the chain when no interceptor stops
        // the call.
        assertEquals(0, passed.getCode());
        assertEquals("success", passed.getMessage());

        SDKCallResponse refused = SDKCallManager.newCall(new SDKCallRequest("Firebase", "setUserId", null,
                Collections.singletonMap("x-tt-dataflow-id", "blocked"))).execute();
        assertEquals(403, refused.getCode());
        // Both interceptors run for each call in the order they were added, and the second one
        // sees the id of each call.
        assertEquals(List.of("first:logEvent", "second:939524106", "first:setUserId", "second:blocked"), seen);
    }
}
