/*
 * A MockWebServer started once for the whole class holds one register answer: device id 7001,
 * install id 7002 and ssid s-1. Its URL goes into the lvpro.http.proxy system property before the
 * app starts. The test runs the register and checks the request the server received. It then polls
 * the captured log for the native callback line carrying the three ids before reading the ids back
 * from AppLog. logged scans Robolectric's captured log items for an exact tag and message.
 */
package com.bytedance.lvpro.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bytedance.applog.AppLog;
import com.bytedance.lvpro.device_register.InitDeviceRegisterHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * Device register runs AppLog's requests through the native host (libJniBridge's HTTP,
 * pointed at a local server as its proxy) and hands the ids back to native; ByteInfoLogger lines
 * reach the log through the same bridge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRegisterTest {
    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"device_id_str\":\"7001\",\"install_id_str\":\"7002\",\"ssid\":\"s-1\"}"));
        server.start();
        // Set before the app starts, so the start's device register already goes through it.
        System.setProperty("lvpro.http.proxy", server.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Cleared before shutdown so the property does not carry into later test classes in the
        // same JVM.
        System.clearProperty("lvpro.http.proxy");
        server.shutdown();
    }

    @Test
    public void registersTheDeviceThroughTheNativeHost() throws Exception {
        InitDeviceRegisterHelper.initDeviceRegister(RuntimeEnvironment.getApplication(), "359289", "googleplay", "lvpro");

        // Waits up to 20 seconds; on timeout the result is null and the next line throws. The
        // request line must be a POST to the register URL, and the body is expected to be
        // gzip-encoded.
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertTrue(request.getRequestLine(), request.getRequestLine().startsWith("POST https://log.telemetry.example/service/2/device_register/"));
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        // Polls every 20 ms for up to 10 seconds. On timeout the loop just ends and the asserts
        // below report the failure.
        long end = System.currentTimeMillis() + 10_000;
        while (!logged("JniBridge", "device_register.nativeCbOnIdLoaded 7001|7002|s-1") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("7001", AppLog.getDid());
        assertEquals("7002", AppLog.getIid());

        // Checked at once without polling, so this line is expected to reach the log before w
        // returns.
        ByteInfoLogger.w("DeviceRegisterTest", "through the bridge");
        assertTrue(logged("DeviceRegisterTest", "through the bridge"));
    }

    /**
     * A linear scan over every captured item, requiring an exact match on both tag and message.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (tag.equals(item.tag) && msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
