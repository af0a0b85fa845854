/*
 * Reports privacy events to an exception monitor: each PrivacyEvent first gets attribution, then
 * consumePrivacyEvent checks the sampler, strips empty or placeholder values from the log's custom
 * and filter maps, adds the ab tag and low-power flag, and reports. Events warned as
 * pair_not_close take the same path later, on the monitor thread. When no monitor has been set,
 * reporting is skipped, but upload requests and logging still run.
 */
package com.bytedance.helios.consumer

import android.util.Log

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.Consumer
import com.bytedance.helios.api.consumer.Event
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IExceptionMonitor
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.sdk.ClipboardAction
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.sampler.SamplerManager
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class NpthConsumer : Consumer {

    /**
     * Stays null until setExceptionMonitor is called, and consumePrivacyEvent reaches it only
     * through a safe call.
     */
    private var mExceptionMonitor: IExceptionMonitor? = null
    /**
     * Looked up once when the consumer is constructed, then passed to AttributionTask for every
     * event.
     */
    val rulerEngineService: IRuleEngineService = ServiceManager.get().getService(IRuleEngineService::class.java)

    fun setExceptionMonitor(monitor: IExceptionMonitor) {
        mExceptionMonitor = monitor
    }

    override fun consume(aEvent: Event) {
        if (aEvent is PrivacyEvent) {
            if (aEvent.warningTypes.contains("pair_not_close")) {
                // pair not close 需要额外处理：延迟 30s 后再归因并消费，并标记 delay
                MonitorThread.getHandler().postDelayed({
                    attribution(aEvent)
                    // Set after attribution has run, so only the consuming step sees the delay
                    // marker.
                    aEvent.startedExtraInfo["delay"] = true
                    consumePrivacyEvent(aEvent)
                }, 30000L)
            } else {
                attribution(aEvent)
                consumePrivacyEvent(aEvent)
            }
        }
    }

    private fun attribution(aEvent: PrivacyEvent) {
        AttributionTask.doTask(aEvent, rulerEngineService)
    }

    private fun consumePrivacyEvent(aEvent: PrivacyEvent) {
        if (SamplerManager.isBinderPrivacyEventEnabled(aEvent) || SamplerManager.isPrivacyEventEnabled(aEvent)) {
            // Clipboard action events that carry a certToken stop here and produce no report.
            if (ClipboardAction.actionIds.contains(aEvent.eventId) && aEvent.startedExtraInfo.containsKey("certToken")) {
                return
            }
            val monitorLog = createFromEvent(event = aEvent)
            // The copies are edited so that the monitor log's own maps stay untouched.
            val customMap = monitorLog.customMap.toMutableMap()
            val filterMap = monitorLog.filterMap.toMutableMap()
            // filterNot builds a separate list first, so removing keys from customMap during
            // forEach does not change the map being walked.
            customMap.filterNot { isValidData(it) }.forEach {
                customMap.remove(it.key)
            }
            filterMap.filterNot { isValidData(it) }.forEach {
                filterMap.remove(it.key)
            }

            val settings: SettingsModel = HeliosEnvImpl.get().settings
            val abTag = settings.abTag
            if (!abTag.isNullOrEmpty()) {
                customMap["ab_tag"] = settings.abTag!!
                filterMap["ab_tag"] = settings.abTag!!
            }

            // Added after filtering, so a value of "false" is kept here even though the filter
            // would have dropped it.
            val lowPower = HeliosEnvImpl.get().isLowPower.toString()
            customMap["low_power"] = lowPower
            filterMap["low_power"] = lowPower

            mExceptionMonitor?.monitorThrowable(monitorLog.eventStackTrace,
                "PnS-${monitorLog.permissionType}",
                "helios_log_type",
                "EnsureNotReachHere",
                monitorLog.eventThreadName,
                true,
                customMap,
                filterMap)

            if (aEvent.needUploadALog) {
                LogUploader.requestUpload()
            }
            Logger.i("Helios-Log-Api-Call",
                    "consumePrivacyEvent romiId=${monitorLog.romiID}" +
                            "eventStartedTime=${monitorLog.eventStartedTime} eventSource=${monitorLog.eventSource}")
            Log.d(TAG, "consumePrivacyEvent: custom: $customMap")
            Log.d(TAG, "consumePrivacyEvent: filters: $filterMap")
        }
    }

    override fun getConsumeTargetTag(): String {
        return "PrivacyEvent"
    }

    /**
     * An entry survives only if its key is non-empty and its value is non-empty and not in
     * IGNORE_VALUES, so "count" -> "0" or "list" -> "[]" is removed.
     */
    private fun isValidData(it: Map.Entry<String?, String?>) =
        !it.key.isNullOrEmpty() && !it.value.isNullOrEmpty() && it.value!! !in IGNORE_VALUES

    companion object {
        private const val TAG = "NpthConsumer"
        private val IGNORE_VALUES = listOf("0", "-1", "false", "null", "", "[]", "{}")
    }
}
