/*
 * createFromEvent converts a PrivacyEvent into a MonitorLog, turning numbers and objects into
 * strings. For resource id "cr" or "ar" it serializes the current camera or audio signal list with
 * GsonUtils, and other resources get an empty string. If serializing startedExtraInfo throws, the
 * error is reported as an ExceptionEvent and the field becomes an empty string, so the conversion
 * still returns a log.
 */
@file:JvmName("MonitorLogKt")

package com.bytedance.helios.consumer

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.api.consumer.internal.ExceptionEvent
import com.bytedance.helios.common.utils.toJsonString
import com.bytedance.helios.sdk.signal.manager.AudioSignalManager
import com.bytedance.helios.sdk.signal.manager.CameraSignalManager
import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.pumbaa.common.business.utils.RoMI

fun createFromEvent(event: PrivacyEvent): MonitorLog {
    // The signal list is read from the manager while this function runs, so it reflects that
    // manager's state at conversion time.
    val cameraSignalList = when (event.resourceId) {
        "cr" -> {
            GsonUtils.toJsonString(CameraSignalManager.getSignalList())
        }
        "ar" -> {
            GsonUtils.toJsonString(AudioSignalManager.getSignalList())
        }
        else -> {
            ""
        }
    }
    return MonitorLog(
        eventSource = event.eventSource,
        romiID = RoMI.getApiId(event.eventId).toString(),
        offLineExtra = event.offlineExtra,
        eventTriggerScene = event.eventTriggerScene,
        eventStartedTime = event.startedTime.toString(),
        eventStartedExtraInfo = try {
            GsonUtils.toJsonString(event.startedExtraInfo)
        } catch (ex: Throwable) {
            Reporter.report(ExceptionEvent(Thread.currentThread(), ex, "toJsonString startedExtraInfo"))
            ""
        },
        eventSignalList = cameraSignalList,
        eventStackTrace = event.eventCallStackStr,
        eventUserRegion = event.userRegion,
        eventThreadName = event.eventThreadName,
        filterEventExtraInfo = event.filterEventExtraInfo,
        permissionType = event.permissionType,
        monitorScene = event.warningTypes.toJsonString(),
        attributeRuleIds = event.attributeRuleIds,
        signatures = event.signatures
    )
}
