/*
 * Groups the static-hook API ids into categories of sensitive resources. Each category object
 * gives its id, its display name and one or more API-name prefixes. On first use, actionIds
 * collects every configured API whose abstract name starts with any of those prefixes.
 */
package com.bytedance.helios.sdk

import com.bytedance.helios.statichook.config.ApiHookConfig

/**
 * A category of sensitive APIs: its resource id and name, and the API ids of the static-hook
 * dictionary whose API names start with one of its class prefixes.
 */
abstract class ActionDef(val resourceId: String, val resourceName: String, private vararg val apiPrefixes: String) {
    /**
     * Computed once, on first access, from the static-hook config at that moment. The ids are
     * sorted ascending, and an API matching several prefixes is listed once.
     */
    val actionIds: IntArray by lazy {
        ApiHookConfig.getApiConfigs().values
            .filter { def -> apiPrefixes.any { def.abstractOfApi.startsWith(it) } }
            .map { it.id }
            .sorted()
            .toIntArray()
    }
}

object ClipboardAction : ActionDef("clipboard", "Clipboard", "android.content.ClipboardManager.", "android.text.ClipboardManager.")

object PhoneStateAction : ActionDef("phone", "PhoneState", "android.telephony.", "android.telecom.")

object LocationAction : ActionDef("location", "Location", "android.location.")

object SensorAction : ActionDef("sensor", "Sensor", "android.hardware.SensorManager.")

/**
 * Prefixes are plain string prefixes: "java.net.Inet" matches every API name beginning with it,
 * not just a single class.
 */
object ConnectionInfoAction : ActionDef("network_info", "ConnectionInfo", "android.net.wifi.WifiManager.", "java.net.NetworkInterface.", "java.net.Inet")

object ContentProviderAction : ActionDef("content_provider", "ContentProvider", "android.content.ContentResolver.", "android.provider.Settings")

object VECameraAction : ActionDef("cr", "Camera", "android.hardware.Camera.", "android.hardware.camera2.")

object VEAudioAction : ActionDef("ar", "Audio", "android.media.AudioRecord.", "android.media.MediaRecorder.")

object OtherAction : ActionDef("other", "Other", "android.os.Build.", "com.google.android.gms.ads.identifier.", "androidx.ads.identifier.", "java.util.Locale.")
