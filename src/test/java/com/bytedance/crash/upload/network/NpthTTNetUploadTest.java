/*
 * Turns on the crash uploader's network config switch, then posts a JSON body and a multipart form
 * to a local mock server and checks what arrived. The two canned responses answer the two requests
 * in order. A callback records the transport label of each send, and a header provider adds a
 * region header; both are static hooks and are reset in finally. A last upload goes to a server
 * that was started and then shut down, to check that a failed send gives a null body.
 */
package com.bytedance.crash.upload.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.bytedance.crash.NpthNetworkApi;
import com.bytedance.crash.service.IHttpService;
import com.bytedance.crash.service.IMultipartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Crash reports go over TTNet once the crash SDK is told to use it (a local server stands in for the collector). */
@RunWith(RobolectricTestRunner.class)
public class NpthTTNetUploadTest {

    @Test
    public void crashReportsArePostedThroughTTNet() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"message\":\"success\"}"));
            server.enqueue(new MockResponse().setResponseCode(200).setBody("ok"));
            server.start();
            List<String> transports = new ArrayList<>();
            // Each send reports its transport name. The test expects "ttnet" twice, once for each
            // upload to the live server.
            NpthNetworkApi.setNetworkCallback(transports::add);
            // (x-tt-app-init-region is set by the dispatch SDK itself while the app boots.)
            NpthNetworkApi.setRequestHeaderProvider(type -> Collections.singletonMap("x-tt-store-region", "us"));

            // Set before the service is fetched. The transport log checked later expects the sends
            // to go the way this flag selects.
            NpthNetworkConfig.useTTNetEnable(true);
            IHttpService http = NpthNetworkApi.getHttpService();
            // The map passed here is expected back as request headers, so aid arrives as a header,
            // not in the body.
            Pair<Integer, byte[]> result = http.doPost(server.url("/monitor/collect/c/crash").toString(),
                    "{\"crash\":1}".getBytes(StandardCharsets.UTF_8), Collections.singletonMap("aid", "1233"));

            assertEquals(200, (int) result.first);
            assertEquals("{\"message\":\"success\"}", new String(result.second, StandardCharsets.UTF_8));
            RecordedRequest post = server.takeRequest();
            assertEquals("POST", post.getMethod());
            assertEquals("{\"crash\":1}", post.getBody().readUtf8());
            assertEquals("1233", post.getHeader("aid"));
            assertEquals("us", post.getHeader("x-tt-store-region"));
            // startsWith allows a charset suffix after the media type.
            assertTrue(post.getHeader("Content-Type").startsWith("application/json"));

            // The second queued response, status 200 with body "ok", answers this form.
            IMultipartService form = http.buildMultipartService(server.url("/monitor/collect/c/native_bin_crash").toString(), "UTF-8", false);
            form.addFormField("aid", "1233");
            // finish sends the form and returns the status together with the body as text.
            Pair<Integer, String> sent = form.finish();
            assertEquals(200, (int) sent.first);
            RecordedRequest multipart = server.takeRequest();
            // The boundary is expected to begin with AAA.
            assertTrue(multipart.getHeader("Content-Type").startsWith("multipart/form-data; boundary=AAA"));
            assertTrue(multipart.getBody().readUtf8().contains("name=\"aid\""));
            assertEquals(List.of("ttnet", "ttnet"), transports);

            // An upload the network fails (nothing listens at its address) answers with no body.
            MockWebServer closed = new MockWebServer();
            // Starting and then shutting down the server yields a local URL with nothing
            // listening, so the connection fails.
            closed.start();
            String unreachable = closed.url("/monitor/collect/c/native_bin_crash").toString();
            closed.shutdown();
            IMultipartService failing = http.buildMultipartService(unreachable, "UTF-8", false);
            failing.addFormField("aid", "1233");
            Pair<Integer, String> failed = failing.finish();
            // Only the body is asserted; the status of the failed send is not checked.
            assertNull(failed.second);
        } finally {
            NpthNetworkApi.setNetworkCallback(null);
            NpthNetworkApi.setRequestHeaderProvider(null);
        }
    }
}
