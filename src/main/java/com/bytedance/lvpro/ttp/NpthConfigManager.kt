/*
 * Points the Npth crash reporter at a boot domain with region request headers, then switches it to
 * a normal domain once two conditions hold. init logs the current dispatch and region state, sets
 * the boot domain on both Npth and NetConfig, and enables TTNet. It also installs a header
 * provider that reads the SIM country and a region string. onServerConfigUpdated and
 * onTTNetInitFinish each set one flag and call changeToNormalNpthDomain. That method switches only
 * when both flags are true, so the two calls may arrive in either order.
 */
package com.bytedance.lvpro.ttp

import android.content.Context
import android.util.Log

import com.bytedance.crash.Npth
import com.bytedance.crash.config.NetConfig
import com.bytedance.crash.service.IRequestHeaderProvider
import com.bytedance.crash.upload.network.NpthNetworkConfig
import com.bytedance.lvpro.ttp.helper.LookiInitVerify
import com.bytedance.lvpro.ttp.helper.PhoneInfoManager
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.region.RegionManager

object NpthConfigManager {
    const val TAG = "NpthConfigManager"
    // 在 onServerConfigUpdated 后更新
    var remoteTncUpdate: Boolean = false
    // 在 onTTNetInitFinish 后为true
    var ttNetInitFinish: Boolean = false

    /** 初始化npth domain和请求头 */
    fun init(context: Context) {
        Log.d(
            "Dispatch_LOG-",
            "NpthConfigManager isUSTTP = ${DispatchManager.isUSTTP()}"
        )
        Log.d(
            "Region_LOG-",
            "NpthConfigManager isUSTTPRegion = ${RegionManager.isUSTTPRegion()}"
        )
        Npth.setUseLocalDomain(true)
        val domain = "https://mon-boot.example"
        Npth.setDomainName(domain)
        NetConfig.get().setCustomDomain(domain)
        NpthNetworkConfig.useTTNetEnable(true)
        Npth.setRequestHeaderProvider(object : IRequestHeaderProvider {
            // Headers are built fresh each time getHeader is called, so they carry the current SIM
            // and region values rather than those seen at init.
            override fun getHeader(url: String?): Map<String?, String?>? {
                val headers: MutableMap<String?, String?> = HashMap()
                headers["carrier_region"] = PhoneInfoManager.getSimCountry(context)
                headers["x-tt-app-init-region"] = getRegionConfig(context)
                return headers
            }
        })
    }

    /**
     * Builds a semicolon-separated string. For example, the values us, 310260, US and US give
     * "carrierregion=us;mccmnc=310260;sysregion=US;appregion=US}", including the closing brace
     * appended last.
     */
    private fun getRegionConfig(application: Context): String {
        val sb = StringBuilder()
        sb.append("carrierregion=")
        sb.append(PhoneInfoManager.getSimCountry(application))
        sb.append(";mccmnc=")
        sb.append(PhoneInfoManager.getMccMnc(application))
        sb.append(";sysregion=")
        sb.append(PhoneInfoManager.getSysRegion())
        sb.append(";appregion=")
        sb.append(PhoneInfoManager.getAppRegion(application))
        sb.append("}")
        return sb.toString()
    }

    fun onServerConfigUpdated(remoteUpdate: Boolean) {
        // The flag is stored as given, so passing false clears it, and a later onTTNetInitFinish
        // will then leave the boot domain in place.
        this.remoteTncUpdate = remoteUpdate
        changeToNormalNpthDomain()
        Log.i(TAG, "onServerConfigUpdated remoteTncUpdate $remoteTncUpdate")
    }

    fun onTTNetInitFinish() {
        this.ttNetInitFinish = true
        LookiInitVerify.getNpthInitVerify().updateTtnetInitFinish()
        NpthNetworkConfig.useTTNetEnable(true)
        changeToNormalNpthDomain()
        Log.i(TAG, "onTTNetInitFinish()")
    }

    fun changeToNormalNpthDomain() {
        Log.i(
            TAG,
            "changeToNormalNpthDomain remoteTncUpdate=$remoteTncUpdate ttNetInitFinish=$ttNetInitFinish isUSTTP=${DispatchManager.isUSTTP()}"
        )
        Log.i(
            TAG,
            "changeToNormalNpthDomain before java_crash_url=${NetConfig.getJavaCrashUploadUrl()}"
        )
        // Whichever callback comes first sees one flag still false and changes nothing, and the
        // second one switches. If either flag never becomes true, the boot domain stays.
        if (remoteTncUpdate && ttNetInitFinish) {
            val toNormalDomain = "https://mon.example"
            Npth.setDomainName(toNormalDomain)
            NetConfig.get().setCustomDomain(toNormalDomain)
            Log.i(
                TAG,
                "changeToNormalNpthDomain after java_crash_url=${NetConfig.getJavaCrashUploadUrl()}"
            )
        }
    }
}
