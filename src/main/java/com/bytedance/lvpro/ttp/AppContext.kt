/*
 * Holds process-wide, mutable app metadata in a single object. init assigns the activity, the
 * build flag, the channel, the subdivision and the version, while every other field keeps its
 * default until it is assigned elsewhere.
 */
package com.bytedance.lvpro.ttp

import android.app.Activity
import android.content.Context

object AppContext {

    var context: Context? = null

    var stringAppName: String = ""
    var appName: String = "CapCutPro"
    var version: String = ""
    var subdivisionId: String = ""
    var feedbackAppKey: String = ""

    var manifestVersionCode: Int = 0

    var manifestVersion: String = ""

    var channel: String = "unknown"

    /**
     * Recomputed on every read, so it follows later channel changes; only the exact value
     * googleplay counts.
     */
    val isGooglePlayPackage: Boolean
        get() = channel == "googleplay"

    var tweakedChannel: String? = null
    var versionCode: Int = 0

    var deviceId: String = ""

    var updateVersionCode: Int = 0

    var aid: Int = 359289

    var abClient: String? = null

    @Deprecated("")
    var abFlag: Long = 0

    var abVersion: String? = null

    var abGroup: String? = null

    var abFeature: String? = null

    var debug: Boolean = false

    var isOutBuild: Boolean = false

    var logEnable: Boolean = false

    var apiHost: String = ""

    var installId: String = ""

    /**
     * Always 10, whatever the device.
     */
    val deviceScore: Float
        get() {
            return 10F
        }
    var preinstallChannel: String = ""

    /**
     * Keeps a strong reference to the activity passed to init.
     */
    var activity: Activity? = null

    /**
     * The optional arguments default to empty strings, so calling init without them clears any
     * earlier subdivisionId and version.
     */
    @JvmStatic
    fun init(
        activityValue: Activity,
        isOutBuildValue: Boolean,
        channelValue: String,
        subdivisionIdValue: String = "",
        versionValue: String = ""
    ) {
        this.activity = activityValue
        this.isOutBuild = isOutBuildValue
        this.channel = channelValue
        this.subdivisionId = subdivisionIdValue
        this.version = versionValue
    }

}
