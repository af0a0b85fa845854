/*
 * Registers one ApiConfig for each action id from nine fixed action definitions and handles the
 * privacy events for those ids. An intercepted call reaches invokeAction, which adds a frame for
 * the resource to the throwable and attaches the throwable to the event. onAction then copies any
 * permission type into the event's subtype and schedules a delayed report. Events flagged to be
 * checked both sync and async are not reported here.
 */
package com.bytedance.helios.apimonitor.detector

import android.util.Log

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.sdk.ActionDef
import com.bytedance.helios.sdk.ApiConfig
import com.bytedance.helios.sdk.ClipboardAction
import com.bytedance.helios.sdk.ConnectionInfoAction
import com.bytedance.helios.sdk.ContentProviderAction
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.LocationAction
import com.bytedance.helios.sdk.OtherAction
import com.bytedance.helios.sdk.PhoneStateAction
import com.bytedance.helios.sdk.SensorAction
import com.bytedance.helios.sdk.VEAudioAction
import com.bytedance.helios.sdk.VECameraAction

object OneshotActionDetector : ActionDetector() {

    private const val TAG = "OneshotActionDetector"

    /**
     * Cache of interested ids, filled on the first getInterestedActionIds call.
     */
    private var mInterestedActionIds: IntArray? = null

    /**
     * Each definition adds one config for every id in its actionIds.
     */
    init {
        addConfigs(ClipboardAction)
        addConfigs(PhoneStateAction)
        addConfigs(LocationAction)
        addConfigs(OtherAction)
        addConfigs(ContentProviderAction)
        addConfigs(ConnectionInfoAction)
        addConfigs(SensorAction)
        //相机
        addConfigs(VECameraAction)
        addConfigs(VEAudioAction)
    }

    override fun getInterestedActionIds(): IntArray {
        // The array is built once from the keys of mApiConfigList in index order. Configs added
        // after the first call do not appear in it.
        if (mInterestedActionIds == null) {
            val sizes = mApiConfigList.size()
            mInterestedActionIds = IntArray(sizes) //感兴趣动作的id的数字
            for (i in 0 until sizes) {
                mInterestedActionIds!![i] = mApiConfigList.keyAt(i)
            }
        }
        return mInterestedActionIds!!
    }

    override fun invokeAction(event: PrivacyEvent, throwable: Throwable) {
        val apiConfig = getApiConfig(event.eventId) //找到对应eventId的apiConfig
        addStackTraceElement(throwable, javaClass.canonicalName, event.eventName, "${apiConfig.resourceName}.kt", 0)
        event.throwable = throwable
        onAction(event)
    }

    override fun onAction(event: PrivacyEvent) {
        Log.i(TAG, "onAction: $event")
        sensitiveApiCalled(event)
        }

    private fun sensitiveApiCalled(event: PrivacyEvent) {

        // The extra is cast to String, so a non-String value throws ClassCastException here.
        if (event.getControlExtra().getExtra().containsKey("permissionType")) {
            event.setEventSubType(event.getControlExtra().getExtra().get("permissionType") as String)
        }

        if (!event.isCheckBothSyncAndAsync) {
            // The delay is read from settings crpConfig.reportDelayedMills on each call.
            Reporter.reportDelayed(event, HeliosEnvImpl.get().settings.crpConfig.reportDelayedMills)
        }
    }

    private fun addConfigs(actionDef: ActionDef) {
        addConfigs(actionDef.resourceId, actionDef.resourceName, actionDef.actionIds)
    }

    /**
     * All ids from one definition share its resId and resName, but each id gets its own ApiConfig.
     */
    private fun addConfigs(resId: String, resName: String, actionIds: IntArray) {
        val size = actionIds.size
        for (i in 0 until size) {
            val apiConfig = ApiConfig(resId, resName, actionIds[i])
            addConfig(actionIds[i], apiConfig)
        }
    }
}
