package com.bytedance.helios.consumer

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.apimonitor.detector.CustomActionDetector
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.monitor.adapter.api.IMonitorService
import com.google.gson.Gson
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * A sensitive API call seen by the custom detector goes through the monitor service to the
 * crash-platform consumer, which reports it to the host's exception monitor (the one the start
 * gave Pumbaa) as "PnS-<permission type>" with the empty values filtered out of its custom data.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyEventConsumerTest {

    @Test
    fun detectedApiCallIsReportedToTheExceptionMonitor() {
        // The server's Helios settings: every normal event is monitored.
        val settings = Gson().fromJson(
            """{"enabled":true,"version":"v7","sample_rate_config":{"default_low_priority_config":{"monitor_normal":1.0}}}""",
            SettingsModel::class.java
        )
        val app = RuntimeEnvironment.getApplication()
        ServiceManager.get().getService(IMonitorService::class.java).init(AppInfo(app, 1180, 100L, "1.0.0", "test", false, false),
            CommonProxy({ "iid" }, { "did" }, { "uid" }, { "US" }, { "US" }, { "test" }), { settings }, null)

        val event = PrivacyEvent().apply {
            eventId = 102004
            eventName = "getString"
            permissionType = "device_id"
            eventCallStackStr = "at Caller.read()"
            eventThreadName = "main"
        }
        CustomActionDetector.invokeAction(event, Throwable())

        val deadline = System.currentTimeMillis() + 5_000
        var report: String? = null
        while (report == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            report = ShadowLog.getLogsForTag("EnsureManager").map { it.msg }.firstOrNull { it.contains("PnS-device_id") }
        }
        assertTrue(report!!.contains("SettingsVersion=v7"))
        assertTrue(report.contains("RomiId="))
        assertFalse("empty values are filtered", report.contains("EventTriggerScene="))
        assertEquals("getString", event.throwable!!.stackTrace[0].methodName)
    }
}
