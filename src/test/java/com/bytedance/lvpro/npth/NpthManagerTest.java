/*
 * The single test relies on the Application's start having already run Npth and ALog init. It then
 * makes three checks in order: a cloud alog command, a crash fed straight to the default uncaught
 * exception handler and read back as JSON from the crash folder, and an upload whose request body
 * a MockWebServer captures. The last_upload key in the NpthManager preferences is polled, because
 * the test expects it only after the server has answered.
 */
package com.bytedance.lvpro.npth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.lvpro.ttp.AppContext;
import com.monitor.cloudmessage.CloudMessageWidget;
import com.ss.android.agilelogger.ALog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * After the start's Npth init, ALog writes files that a cloud log command finds, a crash
 * report carries the display context and host params, and a log upload sends the ALog files to
 * the APM server, whose answer moves the last-upload marker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpthManagerTest {

    @Test
    public void initCollectsLogsAndCrashReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext ctx = AppContext.INSTANCE;
        // ALog must already be up, since its files are what the command, the crash report and the
        // upload include.
        assertTrue(ALog.isInitSuccess());

        // Epoch seconds: the command's window runs from now - 60 to now + 60, a two-minute span
        // around the present.
        long now = System.currentTimeMillis() / 1000;
        JSONObject command = new JSONObject().put("type", "alog").put("start_time", now - 60).put("end_time", now + 60);
        assertTrue(new CloudMessageWidget().onCommand(command));

        // Set before the crash so the report carries scene=export under both custom and filters.
        NpthManager.addDisplayAndFilterContext("scene", "export");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is called directly with a new thread named render; nothing is thrown, so the
        // test thread keeps running.
        handler.uncaughtException(new Thread("render"), new IllegalStateException("boom"));
        File[] reports = new File(app.getFilesDir(), "npth/crash").listFiles();
        // Exactly one file is expected, so the crash folder must hold no earlier reports.
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("export", report.getJSONObject("custom").getString("scene"));
        assertEquals("export", report.getJSONObject("filters").getString("scene"));
        assertEquals(ctx.getAid(), report.getJSONObject("header").getInt("aid"));
        assertTrue(report.getString("data").contains("boom"));
        assertTrue(report.getJSONArray("alog_files").length() > 0);

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"message\":\"success\"}"));
        server.start();
        // Set before uploadAlog so the upload goes to the local server under /alog.
        System.setProperty("apm.server.url", server.url("/alog").toString());
        NpthManager.uploadAlog("feedback");
        String upload = server.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(upload.contains("feedback"));
        // "started Npth" is expected as a line written to ALog during the start, so finding it
        // shows the log contents themselves were sent.
        assertTrue(upload.contains("started Npth"));
        SharedPreferences prefs = app.getSharedPreferences("NpthManager", Context.MODE_PRIVATE);
        // Polls every 20 ms for up to 10 seconds. On timeout the loop just ends and the assert
        // below fails.
        for (long end = System.currentTimeMillis() + 10_000; !prefs.contains("last_upload") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(prefs.contains("last_upload"));
        server.shutdown();
    }
}
