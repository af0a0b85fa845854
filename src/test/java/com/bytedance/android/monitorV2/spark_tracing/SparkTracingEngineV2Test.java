/*
 * Drives one SparkTracingEngineV2 directly: it initializes the engine with a version-2 manifest
 * and an allow list, builds a page linked under a container, stores a value on each, reads them
 * back, then marks the page dead and inspects the event the host callback captured by name.
 */
package com.bytedance.android.monitorV2.spark_tracing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * With a version-2 manifest the engine keeps the properties in the native store: values are read
 * through the parent links, only used references are recorded, and a dying page reports its values.
 */
@RunWith(RobolectricTestRunner.class)
public class SparkTracingEngineV2Test {

    @Test
    public void nativeStoreKeepsLinkedPropertiesAndReportsDeadPages() throws Exception {
        Map<String, String> events = new HashMap<>();
        SparkTracingEngineV2 engine = new SparkTracingEngineV2();
        // The set holds page_url and load_start, which is why shouldRecord accepts page_url and
        // rejects page_title below.
        engine.initialize(new SparkTracingConfig(true, "{\"version\":2,\"name\":\"page_load\"}", "{}",
                Set.of("page_url", "load_start"), "", 0L, false, false), (target, name, params) -> events.put(name, params));

        SparkTracing.RecordPolicy normal = SparkTracing.RecordPolicy.DEFAULT;
        SparkTracing.SavePolicy save = SparkTracing.SavePolicy.MEMORY_AND_DISK;
        assertTrue(engine.shouldRecord("page_url", normal));
        assertFalse(engine.shouldRecord("page_title", normal));

        engine.createProperties("container", 600_000L, false, false);
        engine.createProperties("page", 600_000L, false, true);
        engine.updateLink("page", "container", SparkTracing.LinkOp.EXTEND);
        engine.setProperty("container", "page_url", "https://h5.example/a", normal, save);
        engine.setProperties("page", Map.of("load_start", 1000), normal, save);

        // With true the read follows the page's link up to the container, where page_url was
        // stored; with false it looks at the page alone and finds nothing.
        assertEquals("https://h5.example/a", engine.getProperty("page", "page_url", true));
        assertNull(engine.getProperty("page", "page_url", false));
        // The Integer 1000 stored above reads back as the Double 1000.0.
        assertEquals(1000.0, engine.getProperties("page").get("load_start"));
        assertArrayEquals(new String[]{"page"}, engine.getChildIds("container"));

        engine.setPropertiesAliveState("page", false);
        // The event name is bd_hybrid_monitor_tracing_ followed by the manifest name page_load,
        // and the event carries values from both the page and its container.
        JSONObject event = new JSONObject(events.get("bd_hybrid_monitor_tracing_page_load"));
        assertEquals("https://h5.example/a", event.getString("page_url"));
        assertEquals(1000L, event.getLong("load_start"));
    }
}
