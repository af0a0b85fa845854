package cyvidor

import android.content.Context

/** The version facts of SdkInfo.kt, under the object form its callers use. */
object SdkInfo {
    fun getSdkVersion(): String = cyvidor.getVersion()

    fun getVersionName(context: Context): String = cyvidor.getVersionName(context)

    fun getPackageName(context: Context): String = cyvidor.getPackageName(context)

    fun getSdkInt(): String = sdkInt

    fun getOrbuHash(): String = cyvidor.getOrbuHash()
}
