/*
 * Keeps exposed vids in two persisted string arrays in dataStorage: a device list under
 * exposedVidsStoreKey and a per-user list under a key built from the current uid. Appends go to
 * one list, chosen by isUid, while removals go to both. Every append or clear ends with
 * PreciseExposureManager.exposedVids(). Reads return the device vids followed by the user vids.
 * The user handler is rebuilt whenever PreciseExposureManager reports a different uid, so all
 * access goes through getExtraUidExposureHandler rather than the field.
 */
package com.bytedance.ies.abmock.datacenter.precise

import com.bytedance.ies.abmock.datacenter.storage.IDataStorage

/**
 * 曝光vid的委托实现，分别按did和uid存储曝光过的vid
 */
class VidExposureDelegate(
        private val dataStorage: IDataStorage,
        private val exposedVidsStoreKey: String) : IVidExposureHandler {

    /**
     * Binds one storage key to an ExposureHandler; a key that was never stored loads as an empty
     * array.
     */
    private fun newExposureHandler(storageKey: String): ExposureHandler {
        return ExposureHandler(object : ExposureHandler.IVidStorage {
            override fun saveVids(vids: Array<String>) {
                dataStorage.storeStringArray(storageKey, vids)
            }

            override fun loadVids(): Array<String> {
                return dataStorage.getStringArray(storageKey, arrayOf<String>())
            }

        })
    }

    private val extraDidExposureHandler: ExposureHandler = newExposureHandler(exposedVidsStoreKey)

    @Volatile
    private var currentUid: String? = null
    @Volatile
    private var extraUidExposureHandler: ExposureHandler? = null

    /**
     * uid切换后重新创建按uid存储的Handler
     */
    @Synchronized
    private fun getExtraUidExposureHandler(): ExposureHandler? {
        val uid = PreciseExposureManager.getCurrentUid()
        // If the uid is null and no uid has been seen yet, no handler is built and null is
        // returned, so user-list calls are skipped.
        if (currentUid != uid) {
            currentUid = uid
            // The template keeps literal braces: key "k" and uid "7" give "{k}_{7}".
            extraUidExposureHandler = newExposureHandler("{$exposedVidsStoreKey}_{$currentUid}")
        }
        return extraUidExposureHandler
    }

    /**
     * Null or "" give null, so callers skip storage entirely; "a,,b," gives [a, b].
     */
    private fun vidsStringToList(vids: String?): List<String>? {
        return vids?.takeIf {
            it.isNotEmpty()
        }
                ?.split(",")
                ?.filter { it.isNotEmpty() }
    }

    override fun appendExposureVids(vids: String?, isUid: Boolean) {
        vidsStringToList(vids)?.let {
            if (isUid) {
                getExtraUidExposureHandler()?.addVidList(it)
            } else {
                extraDidExposureHandler.addVidList(it)
            }
        }
        PreciseExposureManager.exposedVids()
    }

    override fun appendExposureVids(vids: Array<String>?, isUid: Boolean) {
        vids?.let {
            if (isUid) {
                getExtraUidExposureHandler()?.addVidList(it.toList())
            } else {
                extraDidExposureHandler.addVidList(it.toList())
            }
        }
        PreciseExposureManager.exposedVids()
    }

    override fun getExposureVids(): Array<String> {
        // No dedup here, so a vid present in both lists appears twice.
        var allExposedVids: Array<String> = extraDidExposureHandler.getExposureVids()
        getExtraUidExposureHandler()?.getExposureVids()?.let {
            allExposedVids = allExposedVids.plus(it)
        }
        return allExposedVids
    }

    override fun clearExposureVids(vids: String?) {
        vidsStringToList(vids)?.let {
            extraDidExposureHandler.removeVidList(it)
            getExtraUidExposureHandler()?.removeVidList(it)
        }
        PreciseExposureManager.exposedVids()
    }

    override fun clearExposureVids(vids: Array<String>?) {
        vids?.let {
            extraDidExposureHandler.removeVidList(it.toList())
            getExtraUidExposureHandler()?.removeVidList(it.toList())
        }
        PreciseExposureManager.exposedVids()
    }

    /**
     * Keeps only vids listed in allVids: stored [a, b] with allVids [a] removes b from both lists.
     */
    override fun checkAndClearExposureVids(allVids: Array<String>) {
        val needCheckVids = getExposureVids()
        var needClearVids = emptyArray<String>()
        for (vid in needCheckVids) {
            if (!allVids.contains(vid)) {
                needClearVids = needClearVids.plus(vid)
            }
        }
        clearExposureVids(needClearVids)
    }
}
