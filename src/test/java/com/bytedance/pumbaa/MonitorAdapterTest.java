/*
 * Checks, in one Robolectric test, how the monitor service from the service manager routes delayed
 * events. An event handler that returns true for an event keeps that event from the added
 * consumers, while other events still reach them. The test then calls the companion's event
 * monitor directly and looks for the event name among the log lines under the Pumbaa-Event tag.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.helios.api.consumer.Consumer;
import com.bytedance.helios.api.consumer.Event;
import com.bytedance.helios.api.consumer.EventHandler;
import com.bytedance.pumbaa.monitor.adapter.MonitorServiceImpl;
import com.bytedance.pumbaa.monitor.adapter.api.IMonitorService;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The monitor adapter hands helios events to handlers or consumers, and helios reports to the host's event monitor. */
@RunWith(RobolectricTestRunner.class)
public class MonitorAdapterTest {

    @Test
    public void routesEventsAndAdaptsTheHostEventMonitor() throws Exception {
        // start returns at once after its first call, so each test can call it whatever order the
        // tests run in.
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        IMonitorService monitor = ServiceManager.get().getService(IMonitorService.class);
        // A copy-on-write list, because consume may run off the test thread; the latch await comes
        // before the list is read.
        List<String> consumed = new CopyOnWriteArrayList<>();
        // Two counts, one for each reported event, whichever of the handler or the consumer takes
        // it.
        CountDownLatch done = new CountDownLatch(2);
        monitor.addConsumer(new Consumer() {
            public void consume(Event event) { consumed.add(event.getEventType()); done.countDown(); }
            public String getConsumeTargetTag() { return ""; }
        });
        EventHandler dropsDebugEvents = event -> {
            // Returning false leaves the event to go on; the list assertion below shows that
            // returning true keeps debug from the consumer.
            if (!event.getEventType().equals("debug")) return false;
            done.countDown();
            return true;
        };
        monitor.registerEventHandler(dropsDebugEvents);
        // Both events use delay 0, but the test still waits on the latch rather than expecting
        // them to arrive before reportDelayed returns.
        monitor.reportDelayed(new Event("debug"), 0);
        monitor.reportDelayed(new Event("api_call"), 0);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Exactly one entry: the handler took debug and the consumer got api_call.
        assertEquals(java.util.Collections.singletonList("api_call"), consumed);
        // Unregistered so the handler does not touch later events in the same process.
        monitor.unregisterEventHandler(dropsDebugEvents);

        // The two trailing arguments are null; the check below only needs the event name to appear
        // in a log line.
        MonitorServiceImpl.Companion.getEventMonitor().monitorEvent("helios_test", java.util.Collections.singletonMap("k", "v"), null, null);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pumbaa-Event")) {
            logged |= item.msg.contains("helios_test");
        }
        assertTrue(logged);
    }
}
