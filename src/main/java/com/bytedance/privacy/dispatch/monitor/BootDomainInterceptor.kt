/*
 * While DispatchStateCache reports the boot state, this interceptor records each request's host
 * and path. It adds a lowercase region header, plus a get-svc header in non-out builds, to a
 * copied header list. It also collects responses that carry a CDN region for
 * BootTrafficExpMonitor. The first request seen after boot state ends triggers a one-time report
 * of every collected domain on an IO coroutine, guarded by hasReported, and passes through
 * unchanged. The region string is built once and cached, and the copy-on-write lists let the
 * coroutine iterate while other requests add entries.
 */
package com.bytedance.privacy.dispatch.monitor

import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.BootDomainInfo
import com.bytedance.privacy.dispatch.api.monitor.BootDispatchBean
import com.bytedance.privacy.dispatch.api.report.EventSceneEnum
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import com.bytedance.privacy.dispatch.state.DispatchStateCache
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import com.bytedance.privacy.region.RegionManager
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.intercept.Interceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 在启动阶段拦截请求：
 *
 * 1. 添加区域信息 header
 *
 * 2. 收集启动阶段请求的域名，启动阶段结束后通过埋点上报
 */
internal class BootDomainInterceptor : Interceptor {
    private val TAG = "Dispatch_LOG-BootDomainInterceptor_"

    /**
     * Captured when the interceptor is created. Each BootDomainInfo stores the milliseconds
     * elapsed since this moment.
     */
    private val startTime = System.currentTimeMillis()
    private var count = 0L
    private val hasReported = AtomicBoolean(false)
    private var regionConfig = ""
    private val bootDomains = CopyOnWriteArrayList<BootDomainInfo>()

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val request = chain.request()
        // Requests outside the boot state get no extra headers. compareAndSet lets exactly one
        // caller, the first after boot ends, start the report.
        if (!DispatchStateCache.isBootState()) {
            if (hasReported.compareAndSet(false, true)) reportAllCollectedDomains()
            return chain.proceed(request)
        }
        // Collection runs before the request proceeds, so a request whose call later throws is
        // still recorded.
        collectBootDomains(request)
        // 请求添加 Header
        val newBuilder = request.newBuilder()
        // Headers are copied into a new list so the added ones go only on bootRequest and the
        // original request keeps its own headers.
        val headers = arrayListOf<Header>()
            .apply {
                addAll(request.headers)
            }

        // add boot header（复制原 headers 后追加）
        val regionHeader = Header("x-tt-app-init-region", getRegionConfig())
        headers.add(regionHeader)
        DispatchManager.config?.log?.d(TAG, "BootDomainInterceptor_add_header regionHeader = $regionHeader, boot_request_url = ${request.url}")
        // 非外网版，添加 get-svc 标识
        addBootHeaderNotOutBuild(request, headers)

        newBuilder.headers(headers)

        val bootRequest = newBuilder.build()
        val response = chain.proceed(bootRequest)

        // Only logs the x-tlb-cluster response header in non-out builds; nothing is stored.
        getBootHeaderNotOutBuild(response)

        collectBootTrafficExp(request, response)

        return response
    }

    @Synchronized
    private fun collectBootDomains(request: Request) {
        // Worked count: entries are added for count 0 through 100, so at most 101 are kept. Once
        // count reaches 101, every later call returns here.
        if (count > 100L) return // 限制收集数量
        val bootDomainInfo = BootDomainInfo(
            request.host,
            request.path,
            System.currentTimeMillis() - startTime,
            count++
        )
        bootDomains.add(bootDomainInfo)
        DispatchManager.config?.log?.d(TAG, "BootDomainInterceptor_collectBootDomains bootDomainInfo = $bootDomainInfo")
    }

    private fun reportAllCollectedDomains() {
        hasReported.set(true)
        DispatchManager.config?.log?.d(
            TAG,
            "BootDomainInterceptor_reportAllCollectedDomains size = ${bootDomains.size}, ttp_dispatch_event_scene = ${EventSceneEnum.COLLECT_NON_BOOT_DOMAIN_BEFORE_TNC}"
        )
        // A fresh IO scope is created for this single launch, so the report does not block the
        // request thread. bootDomains is not cleared after reporting.
        CoroutineScope(Dispatchers.IO).launch {
            bootDomains.forEach {
                DispatchReportUtils.reportNonBootDomainBeforeTnc(
                    it.tncDomain,
                    it.path,
                    it.time,
                    it.count
                )
            }
        }
    }
    
    /**
     * 注意：这里使用的是小写
     */
    private fun getRegionConfig(): String {
        // An empty value means the string has not been built yet. Null provider fields are
        // rendered by the string template as the text null, for example
        // carrierregion=null;mccmnc=null;sysregion=null;appregion=null.
        if (regionConfig.isNotEmpty()) return regionConfig
        var carrierRegion = RegionManager.regionProvider?.carrierRegion?.lowercase()
        val mccMnc = RegionManager.regionProvider?.mccMnc?.lowercase()
        var systemRegion = RegionManager.regionProvider?.sysRegion?.lowercase()
        var appRegion = RegionManager.regionProvider?.appRegion?.lowercase()
        regionConfig =
            "carrierregion=$carrierRegion;mccmnc=$mccMnc;sysregion=$systemRegion;appregion=$appRegion"
        return regionConfig
    }

    /**
     * Mutates the caller's list, so it must run before newBuilder.headers(headers) for the header
     * to reach bootRequest.
     */
    private fun addBootHeaderNotOutBuild(request: Request, headers: ArrayList<Header>) {
        if (!DispatchManager.config?.isOutBuild!!) {
            val header = Header("get-svc", "1")
            DispatchManager.config?.log?.d(TAG, "BootDomainInterceptor_addBootHeaderNotOutBuild bootRequestHeader = ${header.value}, boot_request_url = ${request.url}")
            headers.add(header)
        }
    }

    private fun getBootHeaderNotOutBuild(response: SsResponse<*>) {
        if (!DispatchManager.config?.isOutBuild!!) {
            val responseHeader = response.raw().getFirstHeader("x-tlb-cluster") ?: return
            DispatchManager.config?.log?.d(TAG, "BootDomainInterceptor_getBootCheckHeader bootResponseHeader = ${responseHeader.value}, boot_url = ${response.raw().url}")
        }
    }

    private fun collectBootTrafficExp(request: Request, response: SsResponse<*>) {
        // Once the monitor has run its check, boot responses are no longer collected.
        if (BootTrafficExpMonitor.isChecked()) return
        val urlStr = request.url
        val urlObj = URL(urlStr)
        var cdnRegionHeader = response.raw().getFirstHeader("x-tt-app-cdn-region")
        // Falls back to a differently cased header name when the first lookup gives null or an
        // empty value. Only a null result from the second lookup skips the response.
        if (cdnRegionHeader?.value.isNullOrEmpty()) {
            cdnRegionHeader = response.raw().getFirstHeader("X-Tt-App-Cdn-Region")
        }
        cdnRegionHeader?: return
        // Pairs the request's host, path and query-stripped URL with the CDN region value, for
        // comparison in checkBootTrafficExp.
        val bootDispatchBean = BootDispatchBean(
            urlObj.host,
            urlObj.path,
            DispatchUtils.getUrlNoQuery(urlObj),
            "",
            cdnRegionHeader.value
        )
        BootTrafficExpMonitor.bootDispatchBeans.add(bootDispatchBean)
        DispatchManager.config?.log?.d(BootTrafficExpMonitor.TAG, "BootDomainInterceptor_BootTrafficExpMonitor_bootTrafficCollect bootDispatchBean = $bootDispatchBean")
    }
}
