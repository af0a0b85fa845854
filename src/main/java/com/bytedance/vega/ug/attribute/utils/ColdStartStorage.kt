/*
 * Persists cold-start state in the storage that AttributeSupporterManager returns for TAG.
 * StorageDelegate keeps each value in memory after its first read or write. setupFromResp copies
 * both values from a ColdStartResponse.
 */
package com.bytedance.vega.ug.attribute.utils

import com.bytedance.vega.ug.attribute.data.ColdStartResponse
import com.bytedance.vega.ug.attribute.supporter.AttributeSupporterManager

/**
 * storage for cache stuff
 */
internal object ColdStartStorage {

    private const val TAG = "ColdStartStorage"

    private const val INSTALL_TIME_ID_KEY = "UG_COLD_START_STORAGE_INSTALL_TIME"

    private const val STOP_RETRY_FOREVER_ID_KEY = "UG_COLD_START_STORAGE_STOP_RETRY_FOREVER"

    /**
     * Reads 0 when no storage is configured or the key is unset; setupFromResp treats 0 as not yet
     * recorded.
     */
    var installTime: Int by StorageDelegate(
        INSTALL_TIME_ID_KEY,
        { key ->
            AttributeSupporterManager.getCacheOperateSupporter(TAG)?.getInt(key, 0) ?: 0
        },
        { key, data ->
            AttributeSupporterManager.getCacheOperateSupporter(TAG)?.setInt(key, data)
        }
    )


    //停止冷启请求的标志，持久化保存
    var stopRetryForever: Boolean by StorageDelegate(
        STOP_RETRY_FOREVER_ID_KEY,
        { key ->
            AttributeSupporterManager.getCacheOperateSupporter(TAG)?.getBoolean(key, false) ?: false
        },
        { key, data ->
            AttributeSupporterManager.getCacheOperateSupporter(TAG)?.setBoolean(key, data)
        }
    )

    fun setupFromResp(resp: ColdStartResponse?) {
        resp?.currentTime?.run {
            // Only the first currentTime is stored, so a saved 1000 is not replaced by a later
            // 2000.
            if (installTime == 0) installTime = this
        }
        // Overwritten by every non-null response, so a later response can reset the flag to false.
        resp?.let { stopRetryForever = it.stopRetryForever }
    }


}
