/*
 * Bundles a validation Request with its type label, start time and metadata, and maps the
 * request's subtype to a channel name.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

// A request together with its type, start time and metadata
data class RequestContext(
      val requestType: String,
      val request: Request,
      val startTime: Long,
      val metadata: Map<String, String>,
) {
    fun getChannelName(): String {
        // This when has no else branch, so it must stay exhaustive, and any new Request subtype
        // needs its own channel name here.
        return when (request) {
            is Request.Http -> "network"
            is Request.Configuration -> "settings"
            is Request.Gecko -> "gecko"
            is Request.PreDefinedFlow -> "predefined"
            is Request.SDK -> "sdk"
            is Request.WebRouter -> "webrouter"
            is Request.SystemAPI -> "systemAPI"
            is Request.AppToApp -> "apptoapp"
            is Request.LiveVideo -> "liveVideo"
            is Request.LiveAudio -> "liveAudio"
            is Request.LiveSEI -> "liveSei"
        }
    }
}
