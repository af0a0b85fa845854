package com.bytedance.helios.apicache.store

import com.bytedance.helios.statichook.api.ExtraInfo

/**
 * Makes the key a call's result is stored under.
 */
interface StoreKeyGenerator {
    fun getStoreKey(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            extraInfo: ExtraInfo?
    ): String
}
