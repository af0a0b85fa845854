/*
 * Tracks calls from web pages into native JS-interface objects and passes each call to the
 * interceptors of the dispatcher chain at three points. hookParams builds a BridgeInfo from the
 * recorded JSI object, the metadata and the arguments, then stores it under its id in both cache
 * and idCache. hookReturn pairs a return value with the newest stored call that has the same
 * module, method and descriptor. hookCallback scans scripts sent back to the page for a callback
 * payload and pairs it with a stored asynchronous call by its callback id. Synchronous entries are
 * dropped on return and asynchronous ones on callback, so hookParams must run first for the other
 * two to find anything.
 */
package com.bytedance.pumbaa.hybrid.impl.jsb

import android.util.Log
import android.util.LruCache
import android.webkit.ValueCallback
import com.bytedance.pumbaa.common.business.lifecycle.ActivityLifecycle
import com.bytedance.pumbaa.hybrid.base.jsb.BridgeInfo
import com.bytedance.pumbaa.hybrid.dfid.getDataflowIdTagForMonitor
import com.bytedance.pumbaa.hybrid.hook.impl.R
import com.bytedance.pumbaa.hybrid.impl.jsi.WebJSIRecorder
import com.bytedance.pumbaa.hybrid.impl.utils.DescType
import com.bytedance.pumbaa.hybrid.impl.utils.ParseUtil
import com.bytedance.pumbaa.hybrid.inner.base.utils.findCurrentPage
import com.bytedance.pumbaa.hybrid.inner.base.utils.getLanding
import com.bytedance.pumbaa.hybrid.inner.base.utils.getStack
import com.bytedance.pumbaa.hybrid.inner.base.utils.isSparkThird
import com.bytedance.pumbaa.hybrid.inner.base.utils.listToJsonObject
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class WebBridgeManager(private val dispatcher: BridgeHookDispatcher) {

    companion object {
        const val TAG = "BDSec.Bridge.Web"
        /**
         * Prefixes and suffixes that bracket the JSON payload inside a callback script;
         * parseCallback takes the text between the last prefix and the last suffix.
         */
        const val PREFIX_NORMAL_CALLBACK1 = "_handleMessageFromApp("
        const val PREFIX_NORMAL_CALLBACK2 = "_handleMessageFromToutiao("
        const val PREFIX_IFRAME_CALLBACK = "iframe.contentWindow.postMessage("
        const val SUFFIX_NORMAL_CALLBACK = ")"
        const val SUFFIX_IFRAME_CALLBACK = "atob("
    }

    /**
     * Holds at most 100 calls. Any removal, whether eviction, remove() or a put that replaces a
     * key, also takes the key out of idCache, so the list never keeps ids that the cache has
     * dropped.
     */
    private val cache = object : LruCache<String, BridgeInfo>(100) {
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: BridgeInfo, newValue: BridgeInfo?) {
            idCache.remove(key)
        }
    } //缓存全量，处理callback回调
    /**
     * Keeps ids in insertion order so hookReturn can walk from newest to oldest. Iterators of a
     * CopyOnWriteArrayList work on a snapshot, so removing ids during the walk is allowed.
     */
    private var idCache = CopyOnWriteArrayList<String>() //缓存id，处理return call，避免复杂的双层遍历

    /**
     * Returns true only when an interceptor's onBridgeInvoke returns true; the return inside the
     * inline runCatching leaves the whole method. Every other path, including thrown errors and a
     * null BridgeInfo, ends in false.
     */
    fun hookParams(jsiObject: Any?, metaInfo: Array<String>, params: Array<Any?>): Boolean {
        return runCatching {
            // A bad metaInfo, such as one with fewer than three entries, throws here and is logged
            // below.
            getBridgeInfo(jsiObject, metaInfo.toList(), params.toList())?.let { bridgeInfo ->
                idCache.add(bridgeInfo.id)
                // If the id is already stored, put replaces the entry, and entryRemoved then drops
                // the earlier occurrence from idCache, so one list entry remains.
                cache.put(bridgeInfo.id, bridgeInfo)
                for (interceptor in dispatcher.chain) {
                    // Each interceptor gets its own copy, so changes it makes do not reach the
                    // cached entry or the later interceptors.
                    if (interceptor.onBridgeInvoke(bridgeInfo.copy())) {
                        return true
                    }
                }
            }
        }.onFailure {
            Log.e(TAG, "onWebBridgeInvoke error:$it, stack: ${it.getStack()}")
        }.isSuccess.let { false }
    }

    private fun getBridgeInfo(jsiObject: Any?, metaInfo: List<String>, params: List<Any?>): BridgeInfo? {
        // Only objects that WebJSIRecorder knows about are tracked; unknown objects produce no
        // BridgeInfo.
        val jsiRecord = WebJSIRecorder.find(jsiObject) ?: return null
        var navigationUrl: String? = null
        var dataFlowId: String? = null
        // Reading view tags may fail; the values then stay null. Because runCatching is inline,
        // the return inside it leaves getBridgeInfo, so views for which isSparkThird is true are
        // never reported.
        runCatching {
            navigationUrl =
                jsiRecord.view?.getTag(R.id.web_client_navigation_url) as? String
            dataFlowId = jsiRecord.view.getDataflowIdTagForMonitor()?.dataFlowId
            if (jsiRecord.view.isSparkThird()) {
                return null
            }
        }

        val triple = jsiRecord.view?.getLanding()

        var landing: String? = triple?.first // 页面落地方式 schema Activity
        // An empty landing becomes "Activity" only when a view exists; otherwise it stays null.
        if (landing.isNullOrEmpty()) {
            landing = if (jsiRecord.view != null) "Activity" else null
        }
        val log = triple?.third
        var page = triple?.second // 具体页面
        if (triple == null || page == null) {
            page = jsiRecord.view?.findCurrentPage()
        }
        // When no page can be found, the class of the last recorded activity is used (or "" if
        // there is none), and landing is forced to "Activity" to match.
        if (page.isNullOrEmpty()) {
            // page still unknown: fall back to the class of the last recorded activity state
            page = ActivityLifecycle.lastActivityState?.javaClass?.canonicalName ?: ""
            landing = "Activity"
        }
        // Classes with no canonical name, such as anonymous ones, fall back to the binary name.
        val containerId = jsiRecord.view?.let { it.javaClass.canonicalName ?: it.javaClass.name }
        val namespace = jsiRecord.namespace
        val module = metaInfo[0]
        // A module path such as "a/b/logEvent" gives "logEvent".
        val jsModule = module.split("/").last() // 模块名 logEvent
        val jsMethod = metaInfo[1] // 方法名 EventV3
        val jsMethodDescriptor = metaInfo[2]
        val methodInfo = ParseUtil.parseMethodDesc(jsMethodDescriptor)
        // The first String parameter is taken to carry the JSON payload; -1 means there is none.
        var callbackIndex =
            methodInfo.params.indexOfFirst { it.type == DescType.STRING } // 找到 string 类型的参数开始解析
        if (methodInfo.returnType.type != DescType.VOID) { // 当不存在 callback 字符串时，为最经典的含返回值的情况，直接 js 有返回值
            callbackIndex = -1
        }
        // When there is no payload, the call is reported as synchronous with all raw arguments.
        if (callbackIndex == -1) {
            return BridgeInfo(
                name = jsMethod,
                isAsync = false,
                module = jsModule,
                params = listToJsonObject(params),
                url = navigationUrl,
                jsiNameSpace = namespace,
                jsiModule = module,
                jsiMethod = jsMethod,
                jsiMethodDescriptor = jsMethodDescriptor,
                containerName = page,
                containerType = landing,
                relativeView = containerId,
                relativeViewType = "H5",
                relativeViewHierarchy = log,
                dataflowId = dataFlowId
            )
        }
        // A non-String argument or malformed JSON gives null here, and the call falls through to
        // the plain report at the end.
        val paramsJson = runCatching {
            (params[callbackIndex] as? String)?.let { JSONObject(it) }
        }.getOrElse {
            null
        }
        if (paramsJson != null) {
            val method = paramsJson.optString("func")
            val callbackId = paramsJson.optString("__callback_id")
            val paramsNamespace = paramsJson.optString("namespace", "")
            // Calls whose callback id starts with "bridgesdk" are not reported at all.
            if (callbackId.startsWith("bridgesdk")) {
                return null
            } else if (method.isNullOrBlank() && callbackId.isBlank() || callbackId.startsWith("shouldHook")) {
                return BridgeInfo(
                    name = jsMethod,
                    namespace = paramsNamespace,
                    isAsync = false,
                    module = jsModule,
                    params = listToJsonObject(params),
                    url = navigationUrl,
                    jsiNameSpace = namespace,
                    jsiModule = module,
                    jsiMethod = jsMethod,
                    jsiMethodDescriptor = jsMethodDescriptor,
                    containerName = page,
                    containerType = landing,
                    relativeView = containerId,
                    relativeViewType = "H5",
                    relativeViewHierarchy = log,
                    dataflowId = dataFlowId
                )
            }
            // This branch uses the callback id as the cache key and the payload's func as the
            // name. It leaves isAsync at its default, while the other branches set it to false, so
            // parseCallback can match only entries built here.
            val args = paramsJson.optJSONObject("params")
            return BridgeInfo(
                id = callbackId,
                name = method,
                namespace = paramsNamespace,
                module = jsModule,
                params = args,
                url = navigationUrl,
                jsiNameSpace = namespace,
                jsiModule = module,
                jsiMethod = jsMethod,
                jsiMethodDescriptor = jsMethodDescriptor,
                containerName = page,
                containerType = landing,
                relativeView = containerId,
                relativeViewType = "H5",
                relativeViewHierarchy = log,
                dataflowId = dataFlowId
            )
        }
        //最不济也上报上jsModule method

        return BridgeInfo(
            name = jsMethod,
            isAsync = false,
            module = jsModule,
            params = listToJsonObject(params),
            url = navigationUrl,
            jsiNameSpace = namespace,
            jsiModule = module,
            jsiMethod = jsMethod,
            jsiMethodDescriptor = jsMethodDescriptor,
            containerName = page,
            containerType = landing,
            relativeView = containerId,
            relativeViewType = "H5",
            relativeViewHierarchy = log,
            dataflowId = dataFlowId
        )
    }

    /**
     * Reads metaInfo[0..2], which must line up with the values hookParams recorded.
     */
    fun hookReturn(returnValue: Any?, metaInfo: Array<String>) {
        runCatching {
            // Walks backward, so when several stored calls share a signature, the most recent one
            // gets the return value.
            idCache.listIterator(idCache.size).apply {
                while (hasPrevious()) {
                    val key = previous()
                    cache.get(key)?.apply {
                        if (jsiModule == metaInfo[0] && jsiMethod == metaInfo[1] && jsiMethodDescriptor == metaInfo[2]) {
                            cache.get(key).copy(returnValue = returnValue).let { bridgeInfo ->
                                for (interceptor in dispatcher.chain) {
                                    interceptor.afterBridgeInvoke(bridgeInfo)
                                }
                                // Asynchronous entries stay cached until their callback arrives.
                                // Synchronous ones are finished here. Removing from cache already
                                // clears idCache through entryRemoved, so the second remove finds
                                // nothing.
                                if (!bridgeInfo.isAsync) {
                                    cache.remove(key)
                                    idCache.remove(key)
                                }
                            }
                            // Stops after the first match, so each return is applied to only one
                            // call.
                            return
                        }
                    }
                }
            }
        }.onFailure {
            Log.e(TAG, "onWebBridgeReturn error:$it, stack: ${it.getStack()}")
        }
    }

    fun hookCallback(script: String?, resultCallback: ValueCallback<String?>?) {
        if (script == null) return
        runCatching {
            // Only javascript: URLs that carry a callback id, params and message type, and no
            // event id, are treated as callback replies.
            if (script.startsWith("javascript:") &&
                !script.contains("__event_id") &&
                script.contains("__callback_id") &&
                script.contains("__params") &&
                script.contains("__msg_type")
            ) {
                // The prefixes are tried in order, and the first one found decides how the payload
                // is cut out.
                when {
                    script.contains(PREFIX_NORMAL_CALLBACK1) -> parseCallback(
                        script,
                        PREFIX_NORMAL_CALLBACK1,
                        SUFFIX_NORMAL_CALLBACK
                    )

                    script.contains(PREFIX_NORMAL_CALLBACK2) -> parseCallback(
                        script,
                        PREFIX_NORMAL_CALLBACK2,
                        SUFFIX_NORMAL_CALLBACK
                    )

                    script.contains(PREFIX_IFRAME_CALLBACK) -> parseCallback(
                        script,
                        PREFIX_IFRAME_CALLBACK,
                        SUFFIX_IFRAME_CALLBACK
                    )
                }
            }
        }.onFailure {
            Log.e(TAG, "onWebBridgeCallback error: $it, stack: ${it.getStack()}")
        }
    }

    private fun parseCallback(script: String, prefix: String, suffix: String) {
        // startIndex must be above 0. Scripts reaching here start with "javascript:", so a
        // matching prefix can never sit at index 0.
        val startIndex = script.lastIndexOf(prefix)
        if (startIndex > 0) {
            val endIndex = script.lastIndexOf(suffix)
            if (endIndex > 0) {
                // For "javascript:x._handleMessageFromApp({...})" this takes the text between "("
                // and the final ")", which is "{...}". For the iframe form it takes everything up
                // to the last "atob(".
                val json = script.substring(startIndex + prefix.length, endIndex)
                val jsonObject = kotlin.runCatching { JSONObject(json) }
                    .onFailure {
                        Log.e(TAG, "parseCallback failed: ${it}, stack: ${it.getStack()}")
                    }
                    .getOrNull() ?: return
                val callbackId = jsonObject.optString("__callback_id") // callbackId=58207beed38e8ade23a970c3ac94decb
                // Cached entries that are synchronous, or ids that are not in the cache, are
                // ignored. A matched asynchronous entry is reported once and then removed.
                cache.get(callbackId)
                    ?.takeIf { it.isAsync } // 因为锁定了 js 异步调用时异步。所以为了减缓逻辑，只放到缓存可以找到逻辑（说明之前异步JS调用过）
                    ?.copy(result = jsonObject)
                    ?.apply {
                        for (interceptor in dispatcher.chain) {
                            interceptor.onBridgeCallback(this)
                        }
                        cache.remove(id)
                        idCache.remove(id)
                    }
            }
        }
    }

}
