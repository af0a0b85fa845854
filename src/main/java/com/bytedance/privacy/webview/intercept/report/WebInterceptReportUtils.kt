/*
 * Builds flat key-value event maps for WebView interception reports and hands them to the
 * configured reporter and logger. Each public method starts a new HashMap, tags it with an
 * EventSceneEnum value under "ttp_webview_intercept_event_scene", adds its fields and passes the
 * map to onEventTTP. Nothing is kept between calls. If WebInterceptManager.config or its report or
 * log is null, that step is skipped without error.
 */
package com.bytedance.privacy.webview.intercept.report

import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.report.EventSceneEnum
import org.json.JSONObject

object WebInterceptReportUtils {

    /**
     * Every event goes out under this one name, so receivers tell events apart by the scene key.
     */
    private const val EVENT_NAME = "ttp_webview_intercept_related"
    private const val TAG = "WebHook_LOG-"

    /**
     * Unlike the other methods, this one copies all three strings unconditionally, so empty values
     * are sent as empty strings.
     */
    fun reportCollectWebViewHtmlPageUrl(url: String, source: String, triggerType: String) {
        val reportMap = hashMapOf<String, Any>()
        reportMap["ttp_webview_intercept_event_scene"] = EventSceneEnum.COLLECT_WEBVIEW_HTML_PAGE_URL
        reportMap["url"] = url
        reportMap["source"] = source
        reportMap["trigger_type"] = triggerType
        onEventTTP(reportMap)
    }

  /**
   * optString returns an empty string for a missing key, so a missing key and an empty value are
   * both left out of the map. Keys not named below are never forwarded.
   */
  fun reportWebViewAjaxHookMonitor(jsonObject: JSONObject) {
    val reportMap = hashMapOf<String, Any>()
    reportMap["ttp_webview_intercept_event_scene"] =
      EventSceneEnum.WEBVIEW_AJAX_HOOK_MONITOR

    jsonObject.optString("url")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["url"] = it }

    jsonObject.optString("request_url")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["request_url"] = it }

    jsonObject.optString("source")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["source"] = it }

    jsonObject.optString("method")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["method"] = it }

    jsonObject.optString("category")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["category"] = it }

    jsonObject.optString("user_agent")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["user_agent"] = it }

    jsonObject.optString("version")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["version"] = it }

    jsonObject.optString("action")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["action"] = it }

    jsonObject.optString("msg")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["msg"] = it }

    jsonObject.optString("data_type")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["data_type"] = it }

    jsonObject.optString("category_1")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["category_1"] = it }

    jsonObject.optString("metric_1")
      .takeIf { it.isNotEmpty() }
      ?.let { reportMap["metric_1"] = it }

    onEventTTP(reportMap)
  }

  /**
   * Has two exclusive modes. A non-null jsonObject is the only source of fields, and every named
   * argument is ignored. Otherwise the named arguments are used, and their defaults mean "not
   * set".
   */
  fun reportWebViewTTNetFailedMonitor(
    jsonObject: JSONObject? = null,
    url: String = "",
    requestUrl: String = "",
    source: String = "",
    method: String = "",
    category: String = "",
    msg: String = "",
    contentType: String = "",
    code: Int = 0
  ) {
    val reportMap = hashMapOf<String, Any>()
    reportMap["ttp_webview_intercept_event_scene"] =
      EventSceneEnum.WEBVIEW_TTNET_REQUEST_FAILED_MONITOR

    if (jsonObject != null) {
      jsonObject.optString("url")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("url") }
        ?.let { reportMap["url"] = it }

      jsonObject.optString("request_url")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("request_url") }
        ?.let { reportMap["request_url"] = it }

      jsonObject.optString("source")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("source") }
        ?.let { reportMap["source"] = it }

      jsonObject.optString("method")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("method") }
        ?.let { reportMap["method"] = it }

      jsonObject.optString("category")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("category") }
        ?.let { reportMap["category"] = it }

      // Version can only come from the JSON mode, because there is no named argument for it.
      jsonObject.optString("version")
        .takeIf { it.isNotEmpty() }
        ?.let { reportMap["version"] = it }

      jsonObject.optString("msg")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("msg") }
        ?.let { reportMap["msg"] = it }

      jsonObject.optString("content_type")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("content_type") }
        ?.let { reportMap["content_type"] = it }

      // The code is read as a string and converted with toInt(). A JSON 404 becomes "404" and then
      // 404. A non-numeric value such as "abc" throws NumberFormatException before anything is
      // reported.
      jsonObject.optString("code")
        .takeIf { it.isNotEmpty() && !reportMap.containsKey("code") }
        ?.let { reportMap["code"] = it.toInt() }
    } else {
      url.takeIf { it.isNotEmpty() }
        ?.let { reportMap["url"] = it }

      requestUrl.takeIf { it.isNotEmpty() }
        ?.let { reportMap["request_url"] = it }

      source.takeIf { it.isNotEmpty() }
        ?.let { reportMap["source"] = it }

      method.takeIf { it.isNotEmpty() }
        ?.let { reportMap["method"] = it }

      category.takeIf { it.isNotEmpty() }
        ?.let { reportMap["category"] = it }

      msg.takeIf { it.isNotEmpty() }
        ?.let { reportMap["msg"] = it }

      contentType.takeIf { it.isNotEmpty() }
        ?.let { reportMap["content_type"] = it }

      // Zero is the default, so a real code of 0 is left out in this mode.
      code.takeIf { it != 0 }
        ?.let { reportMap["code"] = it }
    }

    onEventTTP(reportMap)
  }

    /**
     * Reports the event first and then logs a debug line with the scene and the whole map, for
     * example "…scene = WEBVIEW_AJAX_HOOK_MONITOR, reportMap = {url=…}".
     */
    private fun onEventTTP(reportMap: HashMap<String, Any>) {
        WebInterceptManager.config?.report?.onEvent(EVENT_NAME, reportMap)
        WebInterceptManager.config?.log?.d(TAG, "WebInterceptManager ttp_webview_intercept_event_scene = " + reportMap["ttp_webview_intercept_event_scene"] + ", " + "reportMap = " + reportMap)
    }
}
