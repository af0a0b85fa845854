package cyvidor

/** The version facts sent with each configuration request, and the experiment group. */
data class ConfigurationParams(
    val appVersion: String,
    var experimentGroup: String?,
    val osVersion: String,
    val sdkVersion: String,
    val platform: String = "android",
    var currentVersion: String = "",
) {
    val ttpVersion: String get() = sdkVersion
}

typealias ConfigRequestInfo = ConfigurationParams
