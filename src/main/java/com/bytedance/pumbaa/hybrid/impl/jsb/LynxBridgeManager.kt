/*
 * Tracks each Lynx bridge call from invocation through return and, for asynchronous calls, through
 * its callback, passing every stage to the hooks in BridgeHookDispatcher.chain. hookParams builds
 * a BridgeInfo from the module's LynxContext and the method metadata, then stores it under its id
 * in both an LRU cache and an ordered id list. hookReturn finds the newest stored record with
 * matching module, method and descriptor, then reports the return value. hookCallback finds
 * asynchronous records by the callback's hash code. A record is only found if hookParams ran first
 * for that call, and it is dropped at return when synchronous or at callback when asynchronous.
 */
package com.bytedance.pumbaa.hybrid.impl.jsb

import android.app.Activity
import android.content.Context
import android.util.Log
import android.util.LruCache
import android.view.View
import com.bytedance.pumbaa.hybrid.base.jsb.BridgeInfo
import com.bytedance.pumbaa.hybrid.impl.utils.DescType
import com.bytedance.pumbaa.hybrid.impl.utils.ParseUtil
import com.bytedance.pumbaa.hybrid.inner.base.utils.findCurrentPage
import com.bytedance.pumbaa.hybrid.inner.base.utils.getLanding
import com.bytedance.pumbaa.hybrid.inner.base.utils.getStack
import com.bytedance.pumbaa.hybrid.inner.base.utils.listToJsonObject
import com.lynx.jsbridge.LynxModule
import com.lynx.react.bridge.Callback
import com.lynx.react.bridge.ReadableMap
import com.lynx.tasm.behavior.LynxContext
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Lynx JSB 调用周期管理
 */
class LynxBridgeManager(
    private val dispatcher: BridgeHookDispatcher,
) {
    /**
     * Holds at most 100 entries, with the least recently used evicted. An evicted entry's id is
     * also removed from idCache.
     */
    private val cache: LruCache<String, BridgeInfo> = object : LruCache<String, BridgeInfo>(100) {
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: BridgeInfo, newValue: BridgeInfo?) {
            // Only eviction cleans idCache here; records removed with cache.remove are not
            // evicted, so hookReturn and hookCallback also remove the id from idCache themselves.
            if (evicted) idCache.remove(key)
        }
    }
    /**
     * Keeps ids in insertion order so hookReturn can search newest first; the copy-on-write list
     * can be iterated while other calls add or remove ids.
     */
    private var idCache = CopyOnWriteArrayList<String>()

    companion object {
        const val TAG = "BDSec.Bridge.Lynx"
    }

    fun hookParams(jsiObject: Any?, metaInfo: Array<String>, params: Array<Any?>): Boolean {
        try {
            if (jsiObject is LynxModule) {
                // The module's LynxContext is read through reflection from the declared field
                // mContext; if it is not a LynxContext, the call is reported as not blocked.
                val field = LynxModule::class.java.getDeclaredField("mContext")
                if (!field.isAccessible) field.isAccessible = true
                val context = field.get(jsiObject) as? LynxContext ?: return false
                // A null result means the bridge matched the ignore list, so nothing is cached and
                // false is returned.
                getBridgeInfo(context, metaInfo.toList(), params.toList())
                    ?.let { bridgeInfo ->
                        idCache.add(bridgeInfo.id)
                        cache.put(bridgeInfo.id, bridgeInfo)
                        // LynxScope Bridge 统一拦截
                        dispatcher.chain.forEach {
                            // Each hook receives a copy rather than the cached instance, and the
                            // first hook returning true stops the loop, so later hooks are not
                            // called.
                            it.onBridgeInvoke(bridgeInfo.copy())
                                .let { result ->
                                    if (result) {
                                        return true
                                    }
                                }
                        }
                    }
            }
        } catch (tr: Throwable) {
            // Any failure is logged and falls through to return false, so an error never reports
            // the call as blocked.
            Log.e(TAG, "onLynxBridgeInvoke error: $tr, stack: ${tr.getStack()}")
        }

        return false
    }

    fun hookReturn(returnValue: Any?, metaInfo: Array<String>) {
        try {
            // Searching newest first means that when several pending records share a module,
            // method and descriptor, the return value is attached to the latest one; ids with no
            // cache entry are skipped.
            val id = idCache.asReversed().firstOrNull {
                val bridge = cache[it] ?: return@firstOrNull false
                // The module path is normalised the same way getBridgeInfo builds nameSpace, e.g.
                // "com/x/FooModule" becomes "com.x.FooModule".
                bridge.jsiModule == metaInfo[0].replace("/", ".")
                        && bridge.jsiMethod == metaInfo[1]
                        && bridge.jsiMethodDescriptor == metaInfo[2]
            } ?: return
            val bridge = cache[id].copy(returnValue = returnValue)
            // LynxScope Bridge 统一拦截
            dispatcher.chain.forEach {
                it.afterBridgeInvoke(bridge)
            }
            // 如果时异步调用，需要在callback的时候进行消耗
            if (bridge.isAsync.not()) {
                cache.remove(id)
                idCache.remove(id)
            }
        } catch (tr: Throwable) {
            Log.e(TAG, "onLynxBridgeReturn error: $tr, stack: ${tr.getStack()}")
        }
    }

    fun hookCallback(callback: Callback?, callbackParams: Array<Any?>) {
        try {
            val callbackId = callback ?: return
            // The id is derived as in getBridgeInfo, e.g. a callback whose hashCode is 12345 maps
            // to "12345"; the apply block returns early when no record exists or the record is
            // synchronous.
            val id = callbackId.hashCode().toString().apply {
                val bridgeInfo = this@LynxBridgeManager.cache[this] ?: return
                if (!bridgeInfo.isAsync) return
            }
            // The callback arguments become the record's result as a JSON object.
            val bridge = cache[id]?.copy(
                result = callbackParams.toList().listToJsonObject()
            ) ?: return
            // LynxScope Bridge 统一拦截
            dispatcher.chain.forEach {
                it.onBridgeCallback(bridge)
            }
            cache.remove(bridge.id)
            idCache.remove(bridge.id)
        } catch (tr: Throwable) {
            Log.e(TAG, "onLynxBridgeCallback error: $tr, stack: ${tr.getStack()}")
        }
    }

    private fun getBridgeInfo(
        context: LynxContext,
        metaInfo: List<String>,
        params: List<Any?>
    ): BridgeInfo? {
        val url = context.getUrl()
        val nameSpace = metaInfo[0].replace("/", ".")
        // Holds the view's class name, canonical when available, not an identity hash.
        val hashCode = context.lynxView.let { view ->
            view.javaClass.canonicalName ?: view.javaClass.name
        }
        val pageInfo = (context.lynxView as? View)?.getLanding()
        // Falls back to "Activity" as the container type when getLanding finds nothing.
        val creator = pageInfo?.first ?: "Activity"
        val currentPage = pageInfo?.second ?: (context.lynxView as View).findCurrentPage()
        val bridgeName = nameSpace.split(".").last()
        val method = metaInfo[1]
        val descriptor = metaInfo[2]
        val desc = ParseUtil.parseMethodDesc(descriptor)
        // The first String parameter in the descriptor is taken as the bridge name and the first
        // Callback parameter as the callback; each index is -1 when no such parameter exists.
        val bridgeNameIndex = desc.params.indexOfFirst { it.type == DescType.STRING }
        val callbackIndex = desc.params.indexOfFirst { it.type == DescType.CALLBACK }
        BridgeHookDispatcher.config?.apply {
            // A rule matches when nameSpace contains its namespace and its method list starts with
            // "*" or contains this method; a match suppresses recording.
            ignoreBridgeMethodList?.firstOrNull {
                nameSpace.contains(it.namespace) && (it.method.firstOrNull() == "*" || it.method.contains(
                    method
                ))
            }
                ?.also {
                    Log.d(TAG, "ignore collect bridge -> $nameSpace, $method")
                    return null
                }
        }

        // UI method calls take the bridge name from the third argument and the id from the
        // callback's hash, and are always marked asynchronous.
        if (nameSpace.contains("LynxUIMethodModule") && (method == "invokeUIMethod" || method == "invokeUIMethodForSelectorQuery")) {
            val paramsIndex = desc.params.indexOfFirst { it.type == DescType.READABLE_MAP }
            // The id must equal callback.hashCode().toString() so hookCallback can find this
            // record later.
            val callbackId = (params[callbackIndex] as? Callback).hashCode().toString()
            val paramsInfo = unWrapperParams(params[paramsIndex] as? ReadableMap)?.toHashMap()
                ?: emptyMap<String, Any?>()
            val methodName = params[2] as? String
            return BridgeInfo(
                id = callbackId,
                name = methodName,
                namespace = getNameSpace(methodName),
                isAsync = true,
                module = bridgeName,
                params = JSONObject(paramsInfo),
                url = url,
                // jsb 元信息
                jsiModule = nameSpace,
                jsiMethod = method,
                jsiMethodDescriptor = descriptor,
                containerName = currentPage,
                containerType = creator,
                relativeView = hashCode,
                relativeViewType = "LYNX",
                relativeViewHierarchy = pageInfo?.third as? List<String>
            )
        } else if (bridgeNameIndex != -1 && callbackIndex != -1 && params[callbackIndex] is Callback) {
            val paramsIndex = desc.params.indexOfFirst { it.type == DescType.READABLE_MAP }
            val methodName = params[bridgeNameIndex] as? String
            val paramsInfo = unWrapperParams(params.getOrNull(paramsIndex) as? ReadableMap)?.toHashMap()
                ?: emptyMap<String, Any?>()
            // Same hash-based id as hookCallback computes from the callback it receives.
            val callbackId = params[callbackIndex]?.hashCode().toString()
            return BridgeInfo(
                id = callbackId,
                name = methodName,
                module = bridgeName,
                params = JSONObject(paramsInfo),
                url = url,
                // jsb 元信息
                jsiModule = nameSpace,
                jsiMethod = method,
                jsiMethodDescriptor = descriptor,
                containerName = currentPage,
                containerType = creator,
                relativeView = hashCode,
                relativeViewType = "LYNX",
                relativeViewHierarchy = pageInfo?.third as? List<String>
            )
        } else {
            // Without a usable callback, the call is treated as synchronous and every argument
            // goes into params.
            return BridgeInfo(
                name = method,
                isAsync = false,
                module = bridgeName,
                params = params.listToJsonObject(),
                url = url,
                // jsb 元信息
                jsiModule = nameSpace,
                jsiMethod = method,
                jsiMethodDescriptor = descriptor,
                containerName = currentPage,
                containerType = creator,
                relativeView = hashCode,
                relativeViewType = "LYNX",
                relativeViewHierarchy = pageInfo?.third as? List<String>
            )
        }
    }

    private fun unWrapperParams(params: ReadableMap?): ReadableMap? {
        // When the map wraps its payload under "data", only that inner map is recorded; otherwise
        // the map itself is used.
        return if (params?.getMap("data") != null) {
            params.getMap("data")
        } else {
            params
        }
    }

    /**
     * LynxContext yields its template URL, an Activity its intent data URI, and any other context
     * an empty string.
     */
    private fun Context.getUrl(): String {
        return when (this) {
            is LynxContext -> this.templateUrl
            is Activity -> this.intent.data?.toString() ?: ""
            else -> ""
        }
    }

    /**
     * Returns the text before the first dot, e.g. "app.open" gives "app"; a null name or a name
     * without a dot gives "".
     */
    private fun getNameSpace(bridgeName: String?): String {
        val name = bridgeName ?: return ""
        val index = name.indexOf(".")
        if (index == -1) return ""

        return name.substring(0, index)
    }
}
