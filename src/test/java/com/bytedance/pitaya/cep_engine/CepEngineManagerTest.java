/*
 * Configures the engine singleton and registers a two-event rule with a 60000 ms window. Events
 * are then fed with explicit timestamps, so window expiry does not depend on the clock. A match
 * shows up both in the CepResult returned by processEvent and through the callback registered for
 * the same group and rule.
 */
package com.bytedance.pitaya.cep_engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.pitaya.cep_engine.port.CepCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule is an event sequence within a time window: the engine matches the events it is sent and
 * calls the rule's callback with the matched sequence; a late event starts the rule over.
 */
@RunWith(RobolectricTestRunner.class)
public class CepEngineManagerTest {

    @Test
    public void matchedSequenceIsReportedToTheRulesCallback() throws Exception {
        CepEngineManager cep = CepEngineManager.INSTANCE;
        cep.configEngine(RuntimeEnvironment.getApplication(), new CepHostConfig("1233", "did-1", "store", "9.1", new JSONObject()));
        CepResult registered = cep.registerRule("privacy", "paste_after_login",
                new JSONObject("{\"sequence\":[\"login\",\"clipboard_read\"],\"within_ms\":60000}"), null);
        assertTrue(registered.getSuccess());
        List<JSONArray> matched = new ArrayList<>();
        cep.registerCallback("privacy", "paste_after_login", new CepCallback() {
            @Override
            public void onCallback(CepResult result) {
                matched.add(result.getEventsSequences());
            }
        });

        // A partial match, login alone, returns no event sequence.
        assertNull(cep.processEvent("privacy", "paste_after_login", "login", new JSONObject(), 1_000L).getEventsSequences());
        // too late: the window is over, so this read does not complete the sequence
        assertNull(cep.processEvent("privacy", "paste_after_login", "clipboard_read", new JSONObject(), 100_000L).getEventsSequences());
        // The read at 100000 came 99000 ms after the login at 1000, past the 60000 window, so a
        // fresh login is sent at 200000. The read at 205000 then lands 5000 ms into the window and
        // completes the sequence.
        cep.processEvent("privacy", "paste_after_login", "login", new JSONObject(), 200_000L);
        CepResult done = cep.processEvent("privacy", "paste_after_login", "clipboard_read",
                new JSONObject().put("page", "chat"), 205_000L);

        JSONArray sequence = done.getEventsSequences();
        assertEquals(2, sequence.length());
        assertEquals("login", sequence.getJSONObject(0).getString("name"));
        assertEquals("chat", sequence.getJSONObject(1).getJSONObject("event").getString("page"));
        // The callback fired once: neither the partial step nor the expired read triggered it.
        assertEquals(1, matched.size());

        cep.unregisterRule("privacy", "paste_after_login");
        // After unregistering, processEvent reports failure rather than just returning no
        // sequence.
        assertFalse(cep.processEvent("privacy", "paste_after_login", "login", new JSONObject(), 300_000L).getSuccess());
    }
}
