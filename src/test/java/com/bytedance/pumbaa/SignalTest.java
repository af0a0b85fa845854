/*
 * Checks that a new privacy event can query the host's login and consent signals. It also checks
 * that the signal center returns the app version for one signal name and the string pns-null for a
 * name that has no signal.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;

import com.bytedance.lvpro.ttp.AppContext;
import com.bytedance.pumbaa.common.business.SignalCenter;
import com.bytedance.pumbaa.core.event.PrivacyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signals the start registers reach every privacy event and the signal center. */
@RunWith(RobolectricTestRunner.class)
public class SignalTest {

    @Test
    public void eventsCarryTheHostSignals() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        PrivacyEvent event = new PrivacyEvent("clip_read", "Pipeline");
        // query returns a holder that is read with get; these values match the test app after
        // start, not logged in and without consent.
        assertEquals(false, event.query("is_login").get());
        assertEquals(true, event.query("is_not_consent").get());
        assertEquals(AppContext.INSTANCE.getVersion(), SignalCenter.INSTANCE.getSignalValue("pumbaa_app_version"));
        assertEquals("pns-null", SignalCenter.INSTANCE.getSignalValue("no_such_signal"));
    }
}
