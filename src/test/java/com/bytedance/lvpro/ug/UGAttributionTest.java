package com.bytedance.lvpro.ug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.bytedance.lvpro.LVActivity;
import com.bytedance.lvpro.ug.providers.UGPrivacyManager;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * J1-J4: the main activity's UG init registers launch_log tracking, which reports the session to
 * the native host on resume, once per foreground session; after consent attribution starts, and a deep-link attribution event
 * reaches the host as af_event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UGAttributionTest {

    @Test
    public void initReportsLaunchLogAndConsentStartsAttribution() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LVActivity> controller = Robolectric.buildActivity(LVActivity.class).setup();
        Activity activity = controller.get();
        // To the background and back: a second session.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();

        List<String> events = ugEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(1).startsWith("launch_log|"));
        JSONObject launch = new JSONObject(events.get(0).substring("launch_log|".length()));
        assertEquals(0, launch.getInt("is_new"));
        assertEquals(0, launch.getInt("is_background"));

        UGSdkInitializer.startAttributeAbility(activity, app);
        assertTrue(UGPrivacyManager.isAccepted());
        assertTrue(FacebookSdk.isInitialized());
        AttributionHelper.reportAttributionEvent(Uri.parse("lvpro://template?id=7"), "push");

        events = ugEvents();
        assertEquals(3, events.size());
        JSONObject af = new JSONObject(events.get(2).substring("af_event|".length()));
        assertEquals("handle_deeplink", af.getString("type"));
        assertEquals("lvpro://template?id=7", af.getString("deep_link_value"));
        assertEquals("push", af.getString("entrance"));
    }

    private static List<String> ugEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JniBridge")) {
            if (item.msg.startsWith("ug.nativeOnUGEvent ")) {
                events.add(item.msg.substring(item.msg.indexOf(' ') + 1));
            }
        }
        return events;
    }
}
