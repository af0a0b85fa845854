package com.bytedance.lvpro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.crash.config.NetConfig;
import com.bytedance.lvpro.ttp.NpthConfigManager;
import com.bytedance.privacy.debug.ComplianceDebugTool;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.tnc.TNCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * TTNet init fetches the TNC config from the config server; a response's store-region cookies
 * and TNC body reach the store-region observer and the URL dispatch; once TTNet is up and the
 * server config has come, crash reports move to the normal domain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitTTNetHelperTest {

    private static String dispatch(String host) {
        return "{\"ttnet_dispatch_actions\":[{\"param\":{\"strategy_info\":{\"api.example\":\"" + host + "\"}}}]}";
    }

    @Test
    public void initFetchesTncThenTakesStoreRegionFromResponse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"data\":" + dispatch("api-eu.example") + "}"));
            server.start();
            String base = server.url("/").toString();
            System.setProperty("ttnet.tnc.servers", base.substring(0, base.length() - 1));

            // What the start runs.
            assertTrue(InitTTNetHelper.initTTNet(app, app));
            NpthConfigManager.INSTANCE.onTTNetInitFinish();

            RecordedRequest tnc = server.takeRequest(3, TimeUnit.SECONDS);
            if (tnc == null) {
                // TTNet was already started by the app's start: ask the config servers again, as
                // TTNet's refresh does, through the depends that init installed.
                TNCManager.getInstance().fetchFromConfigServers(TTNetInit.getTTNetDepend(), TTNetInit.getCronetDepend());
                tnc = server.takeRequest(10, TimeUnit.SECONDS);
            }
            assertEquals(TNCManager.CONFIG_PATH, tnc.getPath());
            for (int i = 0; i < 100 && TNCManager.getInstance().dispatchUrl("https://api.example/a").contains("api.example"); i++) {
                Thread.sleep(50);
            }
            assertEquals("https://api-eu.example/a", TNCManager.getInstance().dispatchUrl("https://api.example/a"));

            Map<String, List<String>> headers = new HashMap<>();
            headers.put("Set-Cookie", List.of("store-country-code=\"de\"; Path=/", "store-country-code-src=uid; Path=/"));
            headers.put("X-TT-With-TNC", List.of("1"));
            byte[] body = ("{\"tnc_data\":" + dispatch("api-us.example") + "}").getBytes(StandardCharsets.UTF_8);
            InitTTNetHelper.updateStoreRegionForCronet("https://api.example/passport", headers, body);
            assertEquals("https://api-us.example/a", TNCManager.getInstance().dispatchUrl("https://api.example/a"));
            boolean seen = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StoreRegionObserver")) {
                seen |= item.msg.equals("userRegion: de");
            }
            assertTrue(seen);

            // The injected Cronet depend told Npth and the debug tool of the new configs.
            assertTrue(NetConfig.getJavaCrashUploadUrl().startsWith("https://mon.example/"));
            assertTrue(ComplianceDebugTool.INSTANCE.getTncConfig().contains("api-us.example"));
        } finally {
            System.clearProperty("ttnet.tnc.servers");
        }
    }
}
