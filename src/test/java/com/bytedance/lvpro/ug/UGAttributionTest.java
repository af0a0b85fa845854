package com.bytedance.lvpro.ug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.lvpro.LVActivity;
import com.appsflyer.AppsFlyerConversionListener;
import com.bytedance.lvpro.ug.providers.UGPrivacyManager;
import com.bytedance.vega.ug.attribute.helper.AppsFlyerHelper;
import com.facebook.FacebookSdk;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The main activity's UG init registers launch_log tracking, which reports each foreground
 * session to the native host; after consent attribution starts, a deep-link attribution event
 * reaches the host as af_event, and a later launch's conversion data goes to the cold-start request
 * (with no advertising id, as there is no identifier service).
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

        MockWebServer ug = new MockWebServer();
        ug.enqueue(new MockResponse().setBody("{}"));
        ug.start();
        System.setProperty("lvpro.ug.server", ug.url("/").toString());
        // What AppsFlyer hands the listener the app gave it, on a later launch.
        AppsFlyerConversionListener conversion = ReflectionHelpers.getStaticField(AppsFlyerHelper.class, "registerConversionLsn");
        conversion.onConversionDataSuccess(new HashMap<>(Map.of("is_first_launch", false)));
        RecordedRequest coldStart = null;
        for (long end = System.currentTimeMillis() + 20_000; coldStart == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            coldStart = ug.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("", coldStart.getRequestUrl().queryParameter("google_aid"));
        ug.shutdown();

        // A new session opened by an opaque deep link with a rule id is reported with that link.
        controller.pause().stop();
        Intent opaque = new Intent(app, LVActivity.class).setData(Uri.parse("mailto:a@b")).putExtra("rule_id", "r1");
        Robolectric.buildActivity(LVActivity.class, opaque).setup();
        ShadowLooper.idleMainLooper();
        events = ugEvents();
        assertTrue(events.get(events.size() - 1).startsWith("launch_log|"));
        assertTrue(events.get(events.size() - 1).contains("mailto:a@b"));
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
