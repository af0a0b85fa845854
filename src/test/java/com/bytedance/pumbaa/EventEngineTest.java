/*
 * Starts the SDK and sends PrivacyEvents through EventPipeline.handleEvent. The tests then poll
 * the "Pumbaa-Event" log tag, because reports are written there after handleEvent returns. One
 * test checks that a strategy-matched event comes back with no decisions and is reported with
 * strategy_id s1. The other checks that aggregated events of two bizes on one key are each
 * reported when their window times out.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.pumbaa.core.event.EventPipeline;
import com.bytedance.pumbaa.core.event.PrivacyEvent;
import com.bytedance.pumbaa.core.event.decision.DecisionResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A privacy event is decided by the rule engine's strategy and its report reaches the event monitor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PumbaaStart.App.class)
public class EventEngineTest {

    @Test
    public void eventDecidedToReportReachesTheEventMonitor() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        assertTrue("engine activated from the host's settings", EventPipeline.isActivated());

        List<DecisionResult> decisions = EventPipeline.handleEvent(new PrivacyEvent("clip_read", "Pipeline"), null);
        assertTrue("report runs inside the pipeline, nothing left for the caller", decisions.isEmpty());
        String report = null;
        // Waits up to 100 × 50 ms, or 5 seconds, for the log line of the reported event.
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pumbaa-Event")) {
                if (item.msg.contains("\"service\":\"pumbaa_standard_event\"") && item.msg.contains("clip_read")) {
                    report = item.msg;
                }
            }
        }
        assertTrue("reported: " + report, report != null && report.contains("\"strategy_id\":\"s1\""));
        // An event that no strategy handles also comes back with no decisions.
        assertEquals(0, EventPipeline.handleEvent(new PrivacyEvent("no_strategy", "Pipeline"), null).size());
    }

    /** Events of two bizes on the same aggregated key are held apart and each reported when its window ends. */
    @Test
    public void aggregatedEventsOfEachBizAreReportedOnTimeout() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        EventPipeline.handleEvent(new PrivacyEvent("agg_read", "Pipeline"), null);
        EventPipeline.handleEvent(new PrivacyEvent("agg_read", "Camera"), null);
        Set<String> reportedBizes = new HashSet<>();
        // Each round moves Robolectric's system clock forward by 100 ms and sleeps 50 ms of real
        // time, so the work after handleEvent can run. Forty rounds cover up to 4 simulated
        // seconds.
        for (int i = 0; i < 40 && reportedBizes.size() < 2; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pumbaa-Event")) {
                JSONObject category = new JSONObject(item.msg).optJSONObject("category");
                // is_timeout_report is the string "1", and only such reports count toward the
                // bizes seen.
                if (category != null && "agg_read".equals(category.optString("trigger_id"))
                        && "1".equals(category.optString("is_timeout_report"))) {
                    reportedBizes.add(category.optString("trigger_biz"));
                }
            }
        }
        // Set equality requires both bizes and no others.
        assertEquals(new HashSet<>(Arrays.asList("Pipeline", "Camera")), reportedBizes);
    }
}
