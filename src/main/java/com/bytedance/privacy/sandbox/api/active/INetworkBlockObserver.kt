/*
 * Callback receiving a blocked request's URL without query, plus network type.
 */
package com.bytedance.privacy.sandbox.api.active

interface INetworkBlockObserver {
    fun onNetworkRequestBlock(urlNoQuery: String, networkType: String)
}
