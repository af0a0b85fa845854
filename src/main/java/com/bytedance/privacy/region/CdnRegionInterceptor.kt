/*
 * Inspects every response passing through the network chain, without changing it, to find a
 * CDN-reported region. It only does this while the current region is not a valid store region and
 * no CDN region has been reported yet. The region is read from a response header and sent once to
 * RegionManager.notifyRegionUpdate with source "cdn". After that, the initialized flag stays true
 * and each later response returns immediately. Debug logging through printLog is capped at 20
 * messages per interceptor instance.
 */
package com.bytedance.privacy.region

import com.bytedance.privacy.region.api.UpdateTypeEnum
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor
import java.util.concurrent.atomic.AtomicBoolean

class CdnRegionInterceptor : Interceptor {
    private val TAG = "Region_LOG-"
    private val REGION_SOURCE_CDN = "cdn"
    /**
     * Flips from false to true once, when the first CDN region is reported; nothing in this class
     * resets it.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Counts debug messages already written; once it reaches 20, printLog writes nothing more.
     */
    private var printLogNum = 0

    @Throws(Exception::class)
    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val request = chain.request()
        // The request always proceeds first; the region logic only reads the finished response.
        val ssResponse = chain.proceed(request)

        val realRegion = RegionManager.getCurrentRegion()
        val isValidRegion = realRegion.isValidStoreRegion
        val isInitialized = isInitialized()
        printLog(
            TAG,
            "CdnRegionInterceptor initialized = ${isInitialized}"
                    + ", isValidRegion = ${isValidRegion}"
                    + ", isInitialized() || isValidRegion = ${isInitialized() || isValidRegion}"
                    + ", request.url = ${request.url}"
        )
        // Either condition skips header parsing: once a region was reported, or the current region
        // is already valid, the response passes through untouched.
        if (isInitialized() || isValidRegion) {
            return ssResponse
        }

        if (!isInitialized() && !isValidRegion) {
            // Tries the all-lowercase header name first and falls back to the mixed-case name only
            // when the first gives null or an empty value.
            val headers = ssResponse.raw().getFirstHeader("x-tt-app-cdn-region")
            var cdnRegionStr = headers?.value
            if (cdnRegionStr.isNullOrEmpty()) {
                cdnRegionStr = ssResponse.raw().getFirstHeader("X-Tt-App-Cdn-Region")?.value
            }
            printLog(
                TAG,
                "CdnRegionInterceptor initialized = ${isInitialized()}"
                        + ", cdnRegionStr = ${cdnRegionStr}"
                        + ", headers = ${ssResponse.raw().headers}"
            )
            if (!cdnRegionStr.isNullOrEmpty()) {
                RegionManager.config?.log?.i(
                    TAG,
                    "CdnRegionInterceptor_result initialized = ${isInitialized()}"
                            + ", cdnRegionStr = ${cdnRegionStr}"
                            + ", cdnSourceStr = ${REGION_SOURCE_CDN}"
                )
                // compareAndSet lets only one of several concurrent responses carrying the header
                // call notifyRegionUpdate; the others fall through and just return.
                if (initialized.compareAndSet(false, true)) {
                    RegionManager.notifyRegionUpdate(
                        cdnRegionStr.toString(),
                        REGION_SOURCE_CDN,
                        UpdateTypeEnum.CDN
                    )
                }
            }
        }

        return ssResponse
    }

    private fun isInitialized(): Boolean {
        return initialized.get()
    }

    private fun printLog(tag: String, msg: String) {
        // The counter rises only when a message is written, so for example the 21st call logs
        // nothing.
        if (printLogNum < 20) {
            printLogNum++
            RegionManager.config?.log?.d(tag, msg)
        }
    }
}
