/*
 * Region queries that always return an empty country and source and always report the source as
 * invalid.
 */
package com.bytedance.lvpro.ttp

object LookiRegionManager {

    fun getStoreCountry(): String {
        return ""
    }

    fun getStoreCountrySrc(): String {
        return ""
    }

    fun isRegionSrcValid(): Boolean {
        return false
    }
}
