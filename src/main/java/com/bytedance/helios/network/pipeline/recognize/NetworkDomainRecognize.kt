/*
 * Classifies a domain as one of three identity strings and decides whether a request counts as CDN
 * traffic. When sandbox networking is on, the entry point asks NetworkHelper for the answer.
 * Otherwise, or if that check throws, it walks the configured name lists through RuleEngineService
 * in order and caches positive matches in an LRU cache guarded by a read-write lock. init swaps
 * the config and empties that cache, while isCdn keeps its own per-domain memo.
 */
package com.bytedance.helios.network.pipeline.recognize

import android.util.LruCache
import com.bytedance.helios.api.config.NetworkConfig
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.pns.engine.RuleEngineService
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.bytedance.privacy.sandbox.channel.network.helper.NetworkHelper
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object NetworkDomainRecognize {

    const val TT_1ST = "tt_1st"

    const val BD_1ST = "bd_1st"

    const val BD_3RD = "bd_3rd"

    /**
     * Replaced by init; until then the built-in lists, default value and cache size apply.
     */
    private var domainConfigs: DomainRecognizeConfig =
        DomainRecognizeConfig()

    /**
     * Stores only name-list matches; default and undetermined results are never cached.
     */
    private var lruCache = LruCache<String, String?>(domainConfigs.cacheSize)

    private var rwLock:  ReentrantReadWriteLock = ReentrantReadWriteLock()

    fun init(config: DomainRecognizeConfig?) {
        if (config == null) {
            return
        }

        domainConfigs = config
        rwLock.write {
            if (lruCache.maxSize() != config.cacheSize) {
                lruCache.resize(config.cacheSize)
            }
            // Emptied even when the size is unchanged so answers from the previous lists are
            // dropped; e.g. cacheSize 100 to 50 resizes and then clears.
            lruCache.evictAll()
        }
    }

    /**
     * 判断域名的身份。
     * @param domain 域名
     * @return tt_1st、bd_1st 或 bd_3rd，无法判断时为 null
     */
    @JvmStatic
    fun domainIdentityRecognize(domain: String): String? {
        // Delegates to the sandbox check, which falls back to the name-list lookup in
        // domainIdentityRecognizeTwin.
        return com_bytedance_helios_network_pipeline_recognize_NetworkDomainRecognize_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_domainIdentityRecognize(domain)
    }

    /**
     * 沙箱网络开启时，按是否为第三方域名判断身份；其余情况按名单判断（domainIdentityRecognizeTwin）。
     * @param domain 域名
     * @return bd_3rd 第三方域名，tt_1st 非第三方域名，或名单的结果
     */
    @JvmStatic
    @Insert("domainIdentityRecognize")
    @TargetClass(scope = Scope.ALL_SELF, value = "com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize")
    fun com_bytedance_helios_network_pipeline_recognize_NetworkDomainRecognize_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_domainIdentityRecognize(domain: String): String? {
        try {
            if (NetworkManager.sandboxNetworkEnable()) {
                // A null answer from NetworkHelper returns null here, without falling back to the
                // name lists.
                return NetworkHelper.isThirdPartyDomain(domain)?.let { isThirdParty ->
                    if (isThirdParty) {
                        BD_3RD
                    } else {
                        TT_1ST
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the sandbox check is logged, and the name-list lookup is used
            // instead.
            SandboxManager.config?.log?.e("Sandbox_LOG-NetworkLancet", "domainIdentityRecognize error: $e")
            e.printStackTrace()
        }
        return domainIdentityRecognizeTwin(domain)
    }

    /**
     * 判断域名的身份。
     * @param domain 域名
     * @return 名单中匹配项的值，都不匹配时为默认值，无法判断时为 null
     */
    @JvmStatic
    @JvmName("NetworkDomainRecognize__domainIdentityRecognize\$___twin___")
    fun domainIdentityRecognizeTwin(domain: String): String? {
        rwLock.read {
            lruCache[domain]?.let { return it }
        }

        // The first list containing the domain decides, so with the default config full-domain
        // lists win over second-level lists.
        for (config in domainConfigs.list) {
            val match = RuleEngineService.isInNameList(domain, config.key)
            when (match) {
                // An undetermined rule-engine answer stops the walk and returns null, uncached.
                null -> {
                    return null
                }

                true -> {
                    rwLock.write {
                        config.value?.let { lruCache.put(domain, it) }
                    }
                    return config.value
                }

                false -> {
                }
            }
        }

        // When no list matches, the default (bd_3rd unless configured) is returned uncached, so
        // the lists are queried again on the next call.
        return domainConfigs.defaultValue
    }

    /**
     * Memoizes the domain-suffix result per domain, both true and false; path matches never enter
     * it.
     */
    private val cdnDomainCache = ConcurrentHashMap<String, Boolean>()

    /**
     * 判断当前路由作为 CDN 请求时应该被过滤掉。
     */
    fun isCdn(domain: String, path: String): Boolean {
        val networkConfig = NetworkComponent.settings?.run { networkConfig } ?: NetworkConfig()
        // Path prefixes are checked first and on every call because the cache below is keyed by
        // domain alone.
        if (networkConfig.cdnPathList.any { path.startsWith(it) }) {
            return true
        }
        if (cdnDomainCache.containsKey(domain)) {
            return cdnDomainCache[domain] ?: false
        }
        // Plain text suffix test: any domain whose string ends with an entry matches it.
        networkConfig.cdnDomainList.forEach { cdnDomain ->
            if (domain.endsWith(cdnDomain)) {
                cdnDomainCache[domain] = true
                return true
            }
        }
        cdnDomainCache[domain] = false
        return false
    }
}
