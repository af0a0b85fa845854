/*
 * Drives a SystemListener against the Robolectric application with real broadcasts, then reads
 * back from the log under the JniBridge tag each line that starts with
 * infra.nativeOnSystemEventReceived, keeping only the argument. Broadcasts are delivered on the
 * main looper, so each batch is followed by idling it.
 */
package com.bytedance.lvpro.sysmon;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Screen and user-present broadcasts reach the native host as system events until stop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemListenerTest {

    @Test
    public void forwardsScreenEventsToNative() {
        Application app = RuntimeEnvironment.getApplication();
        SystemListener listener = new SystemListener(app);
        listener.start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Receivers run only when the main looper is idled; without this the two events would
        // still be pending when stop unregisters the receiver.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        listener.stop();
        // Sent after stop, so any fourth entry would mean the receiver was still registered.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JniBridge")) {
            if (item.msg.startsWith("infra.nativeOnSystemEventReceived ")) {
                events.add(item.msg.substring(item.msg.indexOf(' ') + 1));
            }
        }
        // SCREEN_OFF is sleep (2) then lock (4); USER_PRESENT is unlock (5); nothing after stop.
        assertEquals(List.of("2", "4", "5"), events);
    }
}
