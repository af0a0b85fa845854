package com.bytedance.applog.params.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Common params are stored once in SQLite under a cp_id; events carry the id instead of the
 * values, and the values are put back from the store when the event is packed.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsExtractManagerTest {

    @Test
    public void eventsCarryTheCommonParamsIdAndGetTheValuesBackFromTheStore() throws Exception {
        ParamsExtractManager writer = new ParamsExtractManager(RuntimeEnvironment.getApplication(), 64, null);
        String cpId = writer.createCommonParams("session-1",
                new JSONObject().put("app_version", "9.1").put("channel", "store"), null);

        JSONObject event = new JSONObject().put("event", "click").put("app_version", "9.1").put("channel", "store");
        writer.appendCommonParamsId(event, cpId);
        writer.clearCommonParams(event);
        assertFalse(event.has("app_version"));
        assertEquals(cpId, event.getJSONArray("__applog_cp_ids").getString(0));

        // a new manager has an empty cache, so the values come from the database
        ParamsExtractManager reader = new ParamsExtractManager(RuntimeEnvironment.getApplication(), 64, null);
        assertTrue(reader.fillCommonParams(event));
        assertEquals("9.1", event.getString("app_version"));
        assertEquals("store", event.getString("channel"));
        assertFalse(event.has("__applog_cp_ids"));

        // rows of other sessions are deleted; the event can then no longer be filled
        reader.clearHistorySessionData("session-2");
        JSONObject late = new JSONObject().put("event", "late");
        reader.appendCommonParamsId(late, cpId);
        assertFalse(new ParamsExtractManager(RuntimeEnvironment.getApplication(), 64, null).fillCommonParams(late));
    }
}
