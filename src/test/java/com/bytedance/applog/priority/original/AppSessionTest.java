/*
 * Drives a session store through two sessions with a fake tracker that refuses events until a flag
 * flips, then checks what reached it. The first newSession runs while the tracker is offline, so
 * the s1 launch cannot be delivered then. Page durations are added to s1, and then the flag flips
 * and s2 starts, which lets the kept launch, the s1 terminate and the s2 launch all arrive.
 * Delivery happens off the test thread, so the test polls the shared list and finds events by name
 * and session id, not by position.
 */
package com.bytedance.applog.priority.original;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.log.LoggerImpl;
import com.bytedance.applog.priority.NativePriorityEventMetaFactoryImpl;
import com.bytedance.applog.priority.PriorityCallback;
import com.bytedance.applog.priority.PriorityConfig;
import com.bytedance.applog.priority.PriorityContext;
import com.bytedance.applog.priority.PriorityEventMetaFactoryImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App sessions as priority events: a launch the tracker can't take yet is kept in SQLite with the
 * session's pages; when the next session starts, the kept launch and the session's terminate
 * (pages folded, durations summed) are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    @Test
    public void keptLaunchAndFoldedTerminateAreReportedWhenTheSessionChanges() throws Exception {
        AppLogInstance appLog = new AppLogInstance(RuntimeEnvironment.getApplication(), "1233");
        PriorityCallback callback = new PriorityCallback() {
            @Override public boolean isNetworkAvailable() { return true; }
            @Override public String getHeaderJson() { return "{}"; }
            @Override public boolean isMonitorEnabled() { return false; }
            @Override public void monitorError(String message, String detail) { }
            @Override public void monitorIncreaseStats(String name, int count) { }
        };
        PriorityConfig config = new PriorityConfig("1233", "https://log.example/priority", false, false, false, callback,
                new NativePriorityEventMetaFactoryImpl(new PriorityEventMetaFactoryImpl(appLog)));
        PriorityContext context = new PriorityContext(RuntimeEnvironment.getApplication(), config, LoggerImpl.global(),
                "priority", "log.example", "/priority");

        // A one-element array, so the anonymous tracker can read a flag the test flips later.
        // While it is false, onEvent answers false, and the test relies on that to keep the s1
        // launch pending.
        boolean[] online = {false};
        // The thread that delivers events writes this list and the test thread reads it, hence the
        // copy-on-write list.
        List<JSONObject> reported = new CopyOnWriteArrayList<>();
        EventTracker tracker = new EventTracker() {
            @Override
            public Object onEvent(String name, int type, kotlin.Lazy<? extends JSONObject> params,
                                  kotlin.coroutines.Continuation<? super Boolean> continuation) {
                if (!online[0]) return false;
                // The params are lazy and are evaluated only after the tracker accepts, so refused
                // calls here never build the event body.
                JSONObject event = params.getValue();
                try {
                    // Tags each event with its name so find can tell a launch from a terminate.
                    event.put("_event", name);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                reported.add(event);
                return true;
            }
        };
        List<String> changes = new CopyOnWriteArrayList<>();
        // The listener logs each change as last->current. The first session has no predecessor, so
        // its entry reads null->s1.
        AppSession sessions = new AppSession(context, (foreground, current, last) -> changes.add(last + "->" + current), tracker);

        assertTrue(sessions.newSession("s1", true, 1_000L, "{\"channel\":\"store\"}"));
        sessions.addPageDuration("s1", "MainActivity", 2_500L, null);
        sessions.addPageDuration("s1", "Settings", 400L, "{\"tab\":\"privacy\"}");

        // Only from here on does the tracker accept, so the launch kept for s1 can be delivered
        // now.
        online[0] = true;
        // The false argument is the foreground flag, so the s2 launch is expected to carry
        // is_background true.
        assertTrue(sessions.newSession("s2", false, 5_000L, null));
        // Polls at most 100 times at 50 ms each, about five seconds, for all three events.
        for (int i = 0; i < 100 && reported.size() < 3; i++) Thread.sleep(50);

        assertEquals(List.of("null->s1", "s1->s2"), changes);
        assertEquals(3, reported.size());
        JSONObject s2Launch = find(reported, "launch", "s2");
        assertTrue(s2Launch.getBoolean("is_background"));
        // The s1 launch keeps the JSON params that were passed to newSession.
        assertEquals("store", find(reported, "launch", "s1").getString("channel"));
        JSONObject s1End = find(reported, "terminate", "s1");
        // Worked numbers: the pages got 2500 ms and 400 ms, which appear as 2 and 1 in activities,
        // while the summed 2900 ms gives a duration of 2.
        assertEquals(2, s1End.getLong("duration"));
        assertEquals("[[\"MainActivity\",2],[\"Settings\",1]]", s1End.getJSONArray("activities").toString());
        // The params string given with a page duration ends up as fields of the terminate.
        assertEquals("privacy", s1End.getString("tab"));
    }

    /** The first pack may run before or after the tracker comes online, so events are looked up, not ordered. */
    private static JSONObject find(List<JSONObject> events, String name, String sessionId) {
        // Returns the first match. A missing event fails with the whole list in the message.
        for (JSONObject event : events) {
            if (name.equals(event.optString("_event")) && sessionId.equals(event.optString("session_id"))) return event;
        }
        throw new AssertionError(name + " of " + sessionId + " not reported: " + events);
    }
}
