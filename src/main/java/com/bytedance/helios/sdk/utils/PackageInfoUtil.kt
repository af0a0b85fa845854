package com.bytedance.helios.sdk.utils

import android.content.pm.PackageManager
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.sdk.HeliosEnvImpl

/**
 * Build facts of the installed package: its release build (from the host's app info) and the
 * merge request and commit it was built from (manifest meta-data "bits_mr_id", "git_commit").
 */
object PackageInfoUtil {
    @JvmStatic
    fun getPkgReleaseBuild(): String = NetworkComponent.appInfo?.releaseBuild ?: ""

    @JvmStatic
    fun getPkgBitsMRID(): String = metaData("bits_mr_id")

    @JvmStatic
    fun getPkgGitCommit(): String = metaData("git_commit")

    private fun metaData(key: String): String {
        val context = HeliosEnvImpl.get().context ?: return ""
        return runCatching {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        }.getOrNull() ?: ""
    }
}
