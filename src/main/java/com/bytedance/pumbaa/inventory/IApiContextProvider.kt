package com.bytedance.pumbaa.inventory

/**
 * Adds the host's context to an API call record, before the call (invokeType 1), after it (2) or
 * both (0).
 */
interface IApiContextProvider {
    fun invokeType(): Int

    fun beforeApiCalling(apiId: Int, callingInfo: MutableMap<String, Any>)

    fun afterApiCalling(apiId: Int, callingInfo: MutableMap<String, Any>)
}
