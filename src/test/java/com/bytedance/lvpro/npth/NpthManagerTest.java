package com.bytedance.lvpro.npth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bytedance.lvpro.ttp.AppContext;
import com.monitor.cloudmessage.CloudMessageWidget;
import com.ss.android.agilelogger.ALog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J8: after the start's Npth init, ALog writes files that a cloud log command finds, a crash
 * report carries the display context and host params, and a failed log upload leaves the
 * last-upload marker unset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpthManagerTest {

    @Test
    public void initCollectsLogsAndCrashReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext ctx = AppContext.INSTANCE;
        // What the start runs (line proposed to the lead).
        NpthManager.init(app, app, String.valueOf(ctx.getAid()), ctx.getChannel(), ctx.getAppName(),
                String.valueOf(ctx.getVersionCode()), String.valueOf(ctx.getUpdateVersionCode()));
        assertTrue(ALog.isInitSuccess());

        long now = System.currentTimeMillis() / 1000;
        JSONObject command = new JSONObject().put("type", "alog").put("start_time", now - 60).put("end_time", now + 60);
        assertTrue(new CloudMessageWidget().onCommand(command));

        NpthManager.addDisplayAndFilterContext("scene", "export");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(new Thread("render"), new IllegalStateException("boom"));
        File[] reports = new File(app.getFilesDir(), "npth/crash").listFiles();
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("export", report.getJSONObject("custom").getString("scene"));
        assertEquals("export", report.getJSONObject("filters").getString("scene"));
        assertEquals(ctx.getAid(), report.getJSONObject("header").getInt("aid"));
        assertTrue(report.getString("data").contains("boom"));
        assertTrue(report.getJSONArray("alog_files").length() > 0);

        NpthManager.uploadAlog("feedback");
        assertFalse(app.getSharedPreferences("NpthManager", Context.MODE_PRIVATE).contains("last_upload"));
    }
}
