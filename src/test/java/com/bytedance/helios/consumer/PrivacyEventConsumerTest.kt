package com.bytedance.helios.consumer

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IExceptionMonitor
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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * J1.4: a sensitive API call seen by the custom detector goes through the monitor service to the
 * crash-platform consumer, which reports it as "PnS-<permission type>" with the empty values
 * filtered out of its custom data.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyEventConsumerTest {

    @Test
    fun detectedApiCallIsReportedToTheExceptionMonitor() {
        val reports = LinkedBlockingQueue<Pair<String, Map<String, String>>>()
        val settings = Gson().fromJson(
            """{"enabled":true,"version":"v7","sample_rate_config":{"default_low_priority_config":{"monitor_normal":1.0}}}""",
            SettingsModel::class.java
        )
        val app = RuntimeEnvironment.getApplication()
        val monitor = ServiceManager.get().getService(IMonitorService::class.java)
        monitor.init(AppInfo(app, 1180, 100L, "1.0.0", "test", false, false),
            CommonProxy({ "iid" }, { "did" }, { "uid" }, { "US" }, { "US" }, { "test" }), { settings }, null)
        monitor.addConsumer(NpthConsumer().apply {
            setExceptionMonitor(object : IExceptionMonitor {
                override fun monitorNativeException(nativeStack: String, javaStack: String, threadName: String, message: String, data: Map<String, String>) {}
                override fun monitorThrowable(javaStack: String, message: String, logType: String, ensureType: String, threadName: String,
                                              isCore: Boolean, customData: Map<String, String>, filterData: Map<String, String>) {
                    reports.add(message to customData)
                }
                override fun monitorThrowable(throwable: Throwable, message: String, data: Map<String, String>) {}
                override fun setDebugMode(isDebug: Boolean) {}
            })
        })

        val event = PrivacyEvent().apply {
            eventId = 102004
            eventName = "getString"
            permissionType = "device_id"
            eventCallStackStr = "at Caller.read()"
            eventThreadName = "main"
        }
        CustomActionDetector.invokeAction(event, Throwable())

        val (message, custom) = reports.poll(5, TimeUnit.SECONDS)!!
        assertEquals("PnS-device_id", message)
        assertEquals("v7", custom["SettingsVersion"])
        assertTrue(custom.containsKey("RomiId"))
        assertFalse("empty values are filtered", custom.containsKey("EventTriggerScene"))
        assertEquals("getString", event.throwable!!.stackTrace[0].methodName)
    }
}
