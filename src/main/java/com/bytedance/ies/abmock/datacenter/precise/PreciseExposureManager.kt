package com.bytedance.ies.abmock.datacenter.precise

import com.bytedance.ies.abmock.ConfigContainer
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.bytedance.ies.abmock.datacenter.storage.ConfigMetaDataManager

/**
 * Exposes precise configs: the first read of a precise config key records its experiment version
 * (vid) as exposed; the exposed vids are what the A/B reports carry.
 */
object PreciseExposureManager {
    private const val EXPOSED_VIDS_KEY = "precise_exposed_vids"

    @Volatile
    private var currentUid: String? = null
    private val exposedKeys = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    private val handler: IVidExposureHandler by lazy {
        VidExposureDelegate(DataStorageManager.getInstance().provider.provideConfigRepo(), EXPOSED_VIDS_KEY)
    }

    @JvmStatic
    fun setCurrentUid(uid: String?) {
        currentUid = uid
    }

    @JvmStatic
    fun getCurrentUid(): String? = currentUid

    /** Exposes the key's vid on its first read, when the key is a precise config with a vid. */
    fun checkIfNeedTryExpose(key: String) {
        if (!exposedKeys.contains(key)) tryExposeKey(key)
    }

    fun tryExposeKey(key: String) {
        if (!ConfigContainer.getPreciseConfigMap().containsKey(key)) return
        val vid = ConfigMetaDataManager.getInstance().getVid(key)
        if (vid == 0 || !exposedKeys.add(key)) return
        handler.appendExposureVids(arrayOf(vid.toString()), currentUid != null)
    }

    /** The exposed vids, comma-separated (empty when none). */
    @JvmStatic
    fun exposedVids(): String {
        if (ConfigContainer.getPreciseConfigMap().isEmpty()) return ""
        return handler.getExposureVids().joinToString(",")
    }
}
