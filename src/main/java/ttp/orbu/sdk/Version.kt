package ttp.orbu.sdk

import cyvidor.SdkInfo

/**
 * Named version entries reported by TTPOrbuSdk.getVersions().
 */
class Version private constructor(val name: String, val value: () -> String) {
    companion object {
        @JvmStatic
        val sdkVersion = Version("sdkVersion") { SdkInfo.getSdkVersion() }
    }
}
