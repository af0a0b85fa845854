/*
 * Exercises the SparkTracing singleton: it initializes it with a one-entry manifest, links a page
 * under a container, stores the URL and two timestamps, and marks the page dead. It then waits for
 * the host callback and checks the computed metric, the copied attribute and the manifest version.
 * The wait advances Robolectric's simulated clock instead of sleeping through the report delay.
 */
package com.bytedance.android.monitorV2.spark_tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * With a version-1 manifest the pure-Kotlin engine keeps the properties of a page; when the page
 * (a leaf) dies, each manifest's metrics are computed from the page and its parents and sent to
 * the host as an event.
 */
@RunWith(RobolectricTestRunner.class)
public class SparkTracingV1Test {

    @Test
    public void deadLeafPageEmitsTheManifestMetrics() throws Exception {
        // The single entry, page_load, copies the attribute page_url and defines load_duration as
        // the duration between page_load_end and page_load_start.
        String manifest = "{\"bid_allow_list\":\"all\",\"mdms\":[{\"name\":\"page_load\",\"bid_allow_list\":\"all\","
                + "\"attributes\":[\"page_url\"],"
                + "\"metrics\":[{\"name\":\"load_duration\",\"eval\":{\"method\":\"duration\",\"args\":[\"page_load_end\",\"page_load_start\"]}}]}]}";
        // Released by the host callback, so the test knows the event has been sent.
        CountDownLatch sent = new CountDownLatch(1);
        Map<String, String> events = new HashMap<>();
        SparkTracing.INSTANCE.initialize(
                new SparkTracingConfig(false, manifest, "{}", Collections.emptySet(), "", 0L, false, false),
                (target, name, params) -> {
                    events.put(name, params);
                    sent.countDown();
                });

        SparkTracing.INSTANCE.createProperties("container", 600_000L, false, false);
        SparkTracing.INSTANCE.createProperties("page", 600_000L, false, true);
        SparkTracing.INSTANCE.updateLink("page", "container", SparkTracing.LinkOp.EXTEND);
        // The keys are written with dots, yet the asserts below find them under the manifest's
        // underscore names page_url, page_load_start and page_load_end.
        SparkTracing.INSTANCE.setProperty("container", "page.url", "https://h5.example/a", SparkTracing.RecordPolicy.DEFAULT, SparkTracing.SavePolicy.MEMORY_AND_DISK);
        SparkTracing.INSTANCE.setProperty("page", "page.load_start", 1000L, SparkTracing.RecordPolicy.DEFAULT, SparkTracing.SavePolicy.MEMORY_AND_DISK);
        SparkTracing.INSTANCE.setProperty("page", "page.load_end", 1600L, SparkTracing.RecordPolicy.DEFAULT, SparkTracing.SavePolicy.MEMORY_AND_DISK);
        SparkTracing.INSTANCE.setPropertiesAliveState("page", false);

        // the engine reports 1.5 s after the page dies, on the tracing thread's (simulated) clock
        for (int i = 0; i < 40 && !sent.await(100, TimeUnit.MILLISECONDS); i++) {
            // Each round first waits 100 ms of real time for the callback, then moves the
            // simulated clock 500 ms; the third advance reaches the 1.5 s delay, and 40 rounds cap
            // the simulated wait at 20 s.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        assertTrue(sent.await(1, TimeUnit.SECONDS));
        JSONObject event = new JSONObject(events.get("bd_hybrid_monitor_tracing_page_load"));
        // load_duration is 1600 - 1000 = 600.
        assertEquals(600L, event.getLong("load_duration"));
        assertEquals("https://h5.example/a", event.getString("page_url"));
        assertEquals(1, event.getInt("common_manifest_ver"));
    }
}
