/*
 * Lancet hooks wrap Fresco's ImageRequest.getHttpHeader and the downloader's
 * DownloadInfo.getExtraHeaders. Each hook runs the original method through Origin.call(), copies
 * its result and sets an x-tt-dataflow-id header, "download_image" for images and "download_file"
 * for files. On any exception the hook logs it and returns what the original call gave, or null if
 * that call or its cast failed.
 */
package com.bytedance.lvpro.ttp.hook

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.ss.android.socialbase.downloader.model.HttpHeader
import me.ele.lancet.base.Origin
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

/**
 * 下载文件设置数流平台http header
 */
private const val THIRD_PARTY_DFID_DOWNLOAD_FILE = "download_file"

/**
 * 下载图片设置数流平台http header
 */
private const val THIRD_PARTY_DFID_DOWNLOAD_IMAGE = "download_image"

/**
 * lancet方法
 */
object NetworkLancet {
    private const val TAG = "NetworkLancet"

    /**
     * Fresco ImageRequest.getHttpHeader 添加数据流 header
     */
    @TargetClass(value = "com.facebook.imagepipeline.request.ImageRequest", scope = Scope.ALL_SELF)
    @Insert(value = "getHttpHeader")
    fun getHttpHeader(): Map<String, String>? {
        var originHeaders: Map<String, String>?=null
        try {
            // A null original map still yields a fresh map holding only the dataflow header.
            originHeaders = Origin.call() as Map<String, String>?
            val newHeaders = mutableMapOf<String, String>()
            originHeaders?.forEach { (name, value) ->
                newHeaders[name] = value
            }
            // Set after copying, so it overrides any existing id, e.g. {a=1, x-tt-dataflow-id=x}
            // becomes {a=1, x-tt-dataflow-id=download_image}.
            newHeaders["x-tt-dataflow-id"] = THIRD_PARTY_DFID_DOWNLOAD_IMAGE
            ByteInfoLogger.d(TAG, "ImageRequest getHttpHeader: newHeaders=$newHeaders")
            return newHeaders
        } catch (e: Exception) {
            ByteInfoLogger.e(TAG, "ImageRequest getHttpHeader error: $e")
            e.printStackTrace()
        }
        return originHeaders
    }

    /**
     * DownloadInfo.getExtraHeaders 替换数据流 header
     */
    @TargetClass(value = "com.ss.android.socialbase.downloader.model.DownloadInfo", scope = Scope.ALL_SELF)
    @Insert(value = "getExtraHeaders")
    fun getExtraHeaders(): List<HttpHeader>? {
        var originHeaders: List<HttpHeader>?=null
        try {
            originHeaders = Origin.call() as List<HttpHeader>?
            val newHeaders = mutableListOf<HttpHeader>()
            originHeaders?.forEach { header ->
                if (header.name != "x-tt-dataflow-id") {
                    newHeaders.add(header)
                }
            }
            newHeaders.add(HttpHeader("x-tt-dataflow-id", THIRD_PARTY_DFID_DOWNLOAD_FILE))
            ByteInfoLogger.d(TAG, "DownloadInfo getExtraHeaders: newHeaders=$newHeaders")
            return newHeaders
        } catch (e: Exception) {
            ByteInfoLogger.e(TAG, "DownloadInfo getExtraHeaders error: $e")
            e.printStackTrace()
        }
        return originHeaders
    }
}
