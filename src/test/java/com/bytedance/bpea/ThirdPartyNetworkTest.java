/*
 * Builds a third-party Retrofit against a local mock server and checks that only interfaces
 * carrying the marker annotation can be created. The marked interface sends a GET to /ping and
 * reads the canned body. The unmarked one must fail at create with a verify exception, before any
 * request is made.
 */
package com.bytedance.bpea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bytedance.bpea.net3rd.annotations.ThirdPartyNetworkAPI;
import com.bytedance.bpea.net3rd.api.I3rdRetrofit;
import com.bytedance.bpea.net3rd.impl.BPEANetVerifyException;
import com.bytedance.bpea.net3rd.impl.Default3rdRetrofitFactory;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Third-party Retrofits only serve marked interfaces and send through the chosen client. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyNetworkTest {

    @ThirdPartyNetworkAPI
    public interface MarkedApi {
        @GET("/ping")
        Call<String> ping();
    }

    /**
     * The same as MarkedApi but without the annotation, so the marker is the only difference.
     */
    public interface UnmarkedApi {
        @GET("/ping")
        Call<String> ping();
    }

    @Test
    public void sendsMarkedApisAndRejectsUnmarkedOnes() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One queued response serves the single request. The rejected interface sends nothing.
            server.enqueue(new MockResponse().setBody("pong"));
            server.start();
            // The builder is told to use the OkHttp client.
            I3rdRetrofit retrofit = new Default3rdRetrofitFactory().createBuilder(server.url("/").toString()).useOkHttp(true).build();
            assertEquals("pong", retrofit.create(MarkedApi.class).ping().execute().body());
            assertEquals("/ping", server.takeRequest().getPath());
            try {
                retrofit.create(UnmarkedApi.class);
                fail("an unmarked interface must be rejected");
            } catch (BPEANetVerifyException expected) {
            }
        }
    }
}
