package com.bytedance.bpea.tt.entry.api.device.info

import android.util.LruCache
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.getDataflowID
import com.bytedance.pumbaa.inventory.ApiCalling

/**
 * An inventory session for a guarded device-info call, recording the cert it was made with.
 */
fun getPumbaaApiSession(apiId: Int, cert: Cert?): ApiCalling.ApiSession {
    val extra = mutableMapOf<String, Any>()
    cert?.let {
        extra["cert_token"] = it.certToken()
        it.getDataflowID()?.let { id -> extra["dfid"] = id }
    }
    return ApiCalling.makeApiSession(apiId, 0, extra)
}

/**
 * The cached value of [key], else the value of [block], stored when [saver] accepts it (without a
 * saver: when it is not null). A refused call, an error or a null value gives [default].
 */
fun <T : Any> cacheFirst(
    cache: LruCache<String, in T>,
    key: String,
    default: T,
    saver: ((Any?) -> Boolean)?,
    block: () -> T?
): T {
    @Suppress("UNCHECKED_CAST")
    (cache.get(key) as T?)?.let { return it }
    val value = try {
        block()
    } catch (e: BPEAException) {
        null
    } catch (t: Throwable) {
        CacheSwitcher.cacheListener?.onError(key, t)
        null
    }
    if (value != null && (saver?.invoke(value) ?: true)) {
        cache.put(key, value)
    }
    return value ?: default
}
