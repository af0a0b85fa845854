package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.pumbaa.core.event.EventPipeline;
import com.bytedance.pumbaa.core.event.PrivacyEvent;
import com.bytedance.pumbaa.core.event.decision.DecisionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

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
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pumbaa-Event")) {
                if (item.msg.contains("\"service\":\"pumbaa_standard_event\"") && item.msg.contains("clip_read")) {
                    report = item.msg;
                }
            }
        }
        assertTrue("reported: " + report, report != null && report.contains("\"strategy_id\":\"s1\""));
        assertEquals(0, EventPipeline.handleEvent(new PrivacyEvent("no_strategy", "Pipeline"), null).size());
    }
}
