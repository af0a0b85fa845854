/*
 * Classifies URLs and hosts against domain lists and draws random percentages. The lists come from
 * getters on DispatchManager.config, which are invoked on every call, so results follow the latest
 * settings. getUrlNoQuery builds the scheme, host and path string that isAllowDomain matches
 * exactly against the allow lists. parseSecondLevelDomain reduces a host to its last two labels
 * for the dynamic and static lookups. isTTPDomain instead uses substring matching, and
 * isThirdPartyDomain delegates to DomainUtils.
 */
package com.bytedance.privacy.dispatch.utils

import android.text.TextUtils
import com.bytedance.privacy.basics.DomainUtils
import com.bytedance.privacy.dispatch.DispatchManager
import java.net.URL
import kotlin.random.Random

object DispatchUtils {

    private const val TAG = "Dispatch_LOG-"

    fun isTTPDomain(urlNoQuery: String): Boolean {
        if (TextUtils.isEmpty(urlNoQuery)) {
            return false
        }
        // Each symbol is tested as a substring anywhere in the URL, host or path, and the first
        // match returns. The !! throws NullPointerException if any link in the chain, or
        // domainSymbols itself, is null.
        DispatchManager.config?.dispatchSettingsModel?.dispatchModelGetter?.invoke()?.domainSymbols!!.let {
            for (symbol in it) {
                if (urlNoQuery.contains(symbol)) {
                    DispatchManager.config?.log?.d(TAG, "DomainUtils isTTPDomain = true, symbol = $symbol, urlNoQuery = $urlNoQuery")
                    return true
                }
            }
        }
        DispatchManager.config?.log?.e(TAG, "DomainUtils isTTPDomain = false, urlNoQuery = $urlNoQuery")
        return false
    }

    /**
     * Keeps the last two dot-separated labels. "api.m.example.com" gives "example.com",
     * "shop.example.co.uk" gives "co.uk", and a host with no dot such as "localhost" is returned
     * unchanged.
     */
    fun parseSecondLevelDomain(host: String): String {
        var result = host
        val split = host.split(".")
        if (split.size >= 2) {
            result = split[split.size - 2] + "." + split[split.size - 1]
        }
        return result
    }

    /**
     * True if the domain is in the dynamic default or TTP domain list.
     */
    fun isDynamicDomainBySecondLevel(secondLevelDomain: String?): Boolean {
        if(TextUtils.isEmpty(secondLevelDomain)) {
            return false
        }
        // The comparison with true turns a null anywhere in the chain into false, so an absent
        // config means not listed. The default list is checked before the TTP list, but either
        // match returns true.
        val isDefaultContains = DispatchManager.config?.dispatchSettingsModel?.domainModelGetter?.invoke()?.dynamicDomainConfig?.defaultDomains?.contains(secondLevelDomain) == true
        if(isDefaultContains) {
            DispatchManager.config?.log?.d(TAG, "DomainUtils isDynamicDomainBySecondLevel isDefaultContains = $isDefaultContains, secondLevelDomain = $secondLevelDomain")
            return true
        }

        val isTTPContains = DispatchManager.config?.dispatchSettingsModel?.domainModelGetter?.invoke()?.dynamicDomainConfig?.ttpDomains?.contains(secondLevelDomain) == true
        if(isTTPContains) {
            DispatchManager.config?.log?.d(TAG, "isDynamicDomain isTTPContains = $isTTPContains, secondLevelDomain = $secondLevelDomain")
            return true
        }
        return false
    }

    /**
     * True if the domain is in the static default or TTP domain list.
     */
    internal fun isStaticDomainBySecondLevel(secondLevelDomain: String?): Boolean {
        if(TextUtils.isEmpty(secondLevelDomain)) {
            return false
        }
        // Same lookup order and null handling as the dynamic check, but reading
        // staticDomainConfig.
        val isDefaultContains = DispatchManager.config?.dispatchSettingsModel?.domainModelGetter?.invoke()?.staticDomainConfig?.defaultDomains?.contains(secondLevelDomain) == true
        if(isDefaultContains) {
            DispatchManager.config?.log?.d(TAG, "DomainUtils isStaticDomainBySecondLevel isDefaultContains = $isDefaultContains, secondLevelDomain = $secondLevelDomain")
            return true
        }

        val isTTPContains = DispatchManager.config?.dispatchSettingsModel?.domainModelGetter?.invoke()?.staticDomainConfig?.ttpDomains?.contains(secondLevelDomain) == true
        if(isTTPContains) {
            DispatchManager.config?.log?.d(TAG, "DomainUtils isStaticDomainBySecondLevel isTTPContains = $isTTPContains, secondLevelDomain = $secondLevelDomain")
            return true
        }
        return false
    }

    internal fun isAllowDomain(urlObj: URL): Boolean {
        // host 按urlNoQuery白名单过滤
        val urlNoQuery = getUrlNoQuery(urlObj)
        if (TextUtils.isEmpty(urlNoQuery)) {
            return false
        }

        // The !! throws if config is null. isOutBuild chooses which allow list is used, and
        // membership is an exact match on the string built by getUrlNoQuery.
        if (!DispatchManager.config?.isOutBuild!!) {
            val isNonOutBuildContains = DispatchManager.config?.dispatchSettingsModel?.dispatchModelGetter?.invoke()?.allowDomainConfig?.nonOutBuildDomains?.contains(urlNoQuery) == true
            if(isNonOutBuildContains) {
                DispatchManager.config?.log?.d(TAG, "DomainUtils isAllowDomain isNonOutBuildContains = $isNonOutBuildContains, urlNoQuery = $urlNoQuery")
                return true
            }
        } else {
            val isOutBuildContains = DispatchManager.config?.dispatchSettingsModel?.dispatchModelGetter?.invoke()?.allowDomainConfig?.outBuildDomains?.contains(urlNoQuery) == true
            if(isOutBuildContains) {
                DispatchManager.config?.log?.d(TAG, "DomainUtils isAllowDomain isOutBuildContains = $isOutBuildContains, urlNoQuery = $urlNoQuery")
                return true
            }
        }
        return false
    }

    fun getUrlNoQuery(urlObj: URL): String {
        return urlObj.protocol + "://" + urlObj.host + urlObj.path
    }

    fun isThirdPartyDomain(url: String?): Boolean? {
        // A null result is passed through unchanged, and a missing config passes a null domain
        // model to DomainUtils.
        return DomainUtils.isThirdPartyDomain(url, DispatchManager.config?.dispatchSettingsModel?.domainModelGetter?.invoke())
    }

    fun isRandomInMaxThreshold(maxThreshold: Int): Boolean {
        // Out-of-range inputs are clamped, so 150 becomes 100 and -5 becomes 0.
        val realThreshold = maxThreshold.coerceIn(0, 100)
        // randomNum->randomBound, [0, 100]->[0, realThreshold]
        val randomNum = Random.nextInt(0, 101)
        val isInMaxThreshold = randomNum <= realThreshold
        DispatchManager.config?.log?.d(TAG, "DispatchUtils EscapeTrafficUpstreamIdentifier isRandomInMaxThreshold = $isInMaxThreshold. randomNum = $randomNum, maxThreshold = $realThreshold")
        return isInMaxThreshold
    }
}
