/*
 * Classifies a request URL into a DomainState that the request interceptors use to decide whether
 * to block a request and whether to report it. Outside the USTTP dispatch state, and for malformed
 * URLs or hosts that match no domain list, it returns an all-false state with an empty URL string
 * and no URL object. Allowed domains also get every flag false, but they keep the parsed URL.
 * Dynamic and static second-level domains get their enable flag from remote intercept switches and
 * the build type. The object keeps no state between calls.
 */
package com.bytedance.privacy.dispatch.intercept

import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.DomainState
import com.bytedance.privacy.dispatch.api.intercept.IDomainStateMachine
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import java.net.MalformedURLException
import java.net.URL

/**
 * 域名状态机
 */
object DomainStateMachine : IDomainStateMachine {
    val TAG = "Dispatch_LOG-"

    /**
     * The checks run in a fixed order. The allow list comes first, so an allowed host is never
     * treated as dynamic or static. The dynamic check comes before the static one, so a
     * second-level domain that matches both is classed as dynamic.
     */
    override fun decideDomainState(finalUrl: String): DomainState {
        if (!DispatchManager.isUSTTP()) {
            return getDomainStateNone()
        }

        try {
            // URL throws MalformedURLException for a bad string or an unknown protocol. The catch
            // below turns that into the all-false state.
            val url = URL(finalUrl)
            val urlNoQuery = DispatchUtils.getUrlNoQuery(url)

            // 1 => 域名白名单 2 => 动态二级域名 3 => 静态二级域名 4 => 都不是 => 返回全为 false 的状态
            if (DispatchUtils.isAllowDomain(url)) {
                // Every flag is false here, so callers neither block nor report an allowed domain,
                // but the stripped URL and the URL object are still carried along.
                val result_domainState = DomainState(false, false, false, false, false, urlNoQuery, url)
                DispatchManager.getConfig()?.log?.i(TAG, "DomainStateMachine isAllowDomain = true, result_domainState = $result_domainState")
                return result_domainState
            }
            val tld = DispatchUtils.parseSecondLevelDomain(url.host)
            val isDynamicDomain = DispatchUtils.isDynamicDomainBySecondLevel(tld)
            // The settings model is fetched through its getter on every call. A null anywhere in
            // this chain leaves both switches null, which the enable rule treats as off.
            val interceptEnableConfig = DispatchManager.getConfig()?.dispatchSettingsModel?.dispatchModelGetter?.invoke()?.interceptEnableConfig
            if (isDynamicDomain) {
                // The enable rule reduces to outBuildEnable on out builds and to nonOutBuildEnable
                // otherwise. With isOutBuild = true, nonOutBuildEnable = false and outBuildEnable
                // = true, both clauses hold and interception is enabled. With no config,
                // isOutBuild is null, so the build counts as non-out and only nonOutBuildEnable ==
                // true enables it.
                val nonOutBuildEnable = interceptEnableConfig?.dynamicEnable?.nonOutBuildEnable
                val outBuildEnable = interceptEnableConfig?.dynamicEnable?.outBuildEnable
                // 动态域名的二级域名
                // 开关：非境外版看 nonOutBuildEnable，境外版看 outBuildEnable
                val isInterceptEnable = (DispatchManager.getConfig()?.isOutBuild == true || nonOutBuildEnable == true) &&
                        (DispatchManager.getConfig()?.isOutBuild != true || outBuildEnable == true)
                val isTTPDomain = DispatchUtils.isTTPDomain(urlNoQuery)
                // This is a case-sensitive substring match anywhere in the host, and a null host
                // counts as not boot.
                val isBootDomain = url.host?.contains("-boot")?:false

                // 排除 TTP 域名和带 -boot 的域名
                val result_domainState = DomainState(!isTTPDomain && !isBootDomain,
                    isInterceptEnable,
                    isTTPDomain,
                    isBootDomain,
                    true,
                    urlNoQuery,
                    url)
                DispatchManager.getConfig()?.log?.d(TAG, "DomainStateMachine isDynamicDomain = true, result_domainState = $result_domainState. nonOutBuildEnable = ${nonOutBuildEnable}, outBuildEnable = ${outBuildEnable}, isOutBuild = ${DispatchManager.getConfig()?.isOutBuild}")
                // This branch differs from the static one only in its fifth flag, which is true
                // here and false there.
                return result_domainState
            }
            // This branch is reached only when the second-level domain was not classed as dynamic.
            if (DispatchUtils.isStaticDomainBySecondLevel(tld)) {
                val nonOutBuildEnable = interceptEnableConfig?.staticEnable?.nonOutBuildEnable
                val outBuildEnable = interceptEnableConfig?.staticEnable?.outBuildEnable
                // 静态域名的二级域名
                // 开关：非境外版看 nonOutBuildEnable，境外版看 outBuildEnable
                val isInterceptEnable = (DispatchManager.getConfig()?.isOutBuild == true || nonOutBuildEnable == true) &&
                        (DispatchManager.getConfig()?.isOutBuild != true || outBuildEnable == true)
                val isTTPDomain = DispatchUtils.isTTPDomain(urlNoQuery)
                val isBootDomain = url.host?.contains("-boot")?:false

                // 排除 TTP 域名和带 -boot 的域名
                val result_domainState = DomainState(!isTTPDomain && !isBootDomain,
                    isInterceptEnable,
                    isTTPDomain,
                    isBootDomain,
                    false,
                    urlNoQuery,
                    url)
                DispatchManager.getConfig()?.log?.d(TAG, "DomainStateMachine isDynamicDomain = true, result_domainState = $result_domainState. nonOutBuildEnable = ${nonOutBuildEnable}, outBuildEnable = ${outBuildEnable}, isOutBuild = ${DispatchManager.getConfig()?.isOutBuild}")
                return result_domainState
            }
        } catch (e : MalformedURLException) {
            // The failure is only logged, and control falls through to the all-false state below.
            var errorMsg = "URL format exception：${e.message}"
            DispatchManager.getConfig()?.log?.e(TAG, "DomainStateMachine decideDomainState errorMsg = $errorMsg")
        }

        val result_domainState = getDomainStateNone()
        DispatchManager.getConfig()?.log?.i(TAG, "DomainStateMachine atLast = true, result_domainState = $result_domainState")
        return result_domainState
    }

    /**
     * Every flag is false, the URL string is empty and the URL object is null, so interceptors
     * neither block nor report, and report fields built from it fall back to empty strings.
     */
    private fun getDomainStateNone() : DomainState {
        return DomainState(false, false, false, false, false, "", null)
    }
}
