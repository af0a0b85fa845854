package com.bytedance.privacy.webview.intercept.utils

import android.net.Uri
import com.bytedance.privacy.basics.DomainUtils
import com.bytedance.privacy.basics.takeIfNotEmpty
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.SequenceInputStream
import java.nio.charset.Charset

object WebInterceptUtils {
	
	private const val TAG = "WebHook_LOG-"
	
	fun isHttp(url: String?) = url != null && (
			url.startsWith("http://") || url.startsWith("https://")
	)
	
	/**
	 * 为相对路径
	 */
	fun isRelativeUrl(url: String?): Boolean {
		// A URL without a scheme is relative. Strings starting with "." or "/" are also treated as
		// relative.
		return Uri.parse(url).isRelative
				|| (url != null && url.startsWith("."))
				|| (url != null && url.startsWith("/"))
	}
	
	/**
	 * True when host is domain itself or one of its subdomains; a leading "." on domain is ignored.
	 */
	fun hostMatches(host: String, domain: String): Boolean {
		val d = domain.trimStart('.')
		return d.isNotEmpty() && (host.equals(d, ignoreCase = true) || host.endsWith(".$d", ignoreCase = true))
	}
	
	/**
	 * 是否需要进行拦截
	 */
	fun isNeedInterceptRequest(url: String?): Boolean {
		// 本地文件，直接拦截
		if (Uri.parse(url).scheme == "file") {
			return true
		}
		// Apart from local files, only URLs on first-party domains are intercepted.
		return !isThirdPartyDomain(url)
	}
	
	/**
	 * 判断是否为第三方域名，无法判断时视为第三方域名。
	 */
	private fun isThirdPartyDomain(url: String?): Boolean {
		val domainModel = WebInterceptManager.getConfig()?.webInterceptSettingsModel?.domainModelGetter?.invoke()
		
		// A null result means the domain could not be classified, and it counts as third-party, so
		// such URLs are not intercepted.
		val isThirdParty = DomainUtils.isThirdPartyDomain(url, domainModel) ?: true
		WebInterceptManager.getConfig()?.log?.d(
				TAG,
				"WebInterceptUtils_isThirdPartyDomain, isThirdParty = " +
						"$isThirdParty, url = $url, domainModel = $domainModel",
		)
		return isThirdParty
	}
	
	fun delegateInputStream(
		script: String,
		stream: InputStream,
		encoding: String?,
	): InputStream {
		// Charset.forName throws on a null or unknown encoding, so runCatching falls back to
		// UTF-8.
		val scriptByteArray = script.toByteArray(runCatching {
			Charset.forName(encoding)
		}.getOrDefault(Charsets.UTF_8))
		val scriptInputStream: InputStream =
			ByteArrayInputStream(scriptByteArray)
		// Readers get all bytes of script first, then the original stream. For example, "<script>"
		// adds 8 UTF-8 bytes ahead of the body. Closing the result also closes stream.
		return SequenceInputStream(scriptInputStream, stream)
	}
	
	fun addCommonWebHeaders(
		headers: MutableMap<String, String>,
		url: String,
	) {
		headers["x-tt-web-sdk-proxy"] = "TTNet"
		takeIfNotEmpty(url)?.let {
			// The header is added only when takeIfNotEmpty returns the url, and it carries the
			// host parsed from it.
			headers["x-forwarded-host"] = Uri.parse(it).host.toString()
		}
	}
}
