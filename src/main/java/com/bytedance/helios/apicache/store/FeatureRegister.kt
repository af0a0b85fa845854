package com.bytedance.helios.apicache.store

import com.bytedance.helios.statichook.api.ExtraInfo

/**
 * Sees every finished call of a cached API, with its result.
 */
interface FeatureRegister {
    fun register(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            extraInfo: ExtraInfo?,
            result: Any?
    )
}
