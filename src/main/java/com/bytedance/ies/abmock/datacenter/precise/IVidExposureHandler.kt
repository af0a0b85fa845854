package com.bytedance.ies.abmock.datacenter.precise

/**
 * Keeps the experiment versions (vids) that were exposed (actually read) on this device and for
 * the current user.
 */
interface IVidExposureHandler {
    fun appendExposureVids(vids: String?, isUid: Boolean)
    fun appendExposureVids(vids: Array<String>?, isUid: Boolean)
    fun getExposureVids(): Array<String>
    fun clearExposureVids(vids: String?)
    fun clearExposureVids(vids: Array<String>?)
    fun checkAndClearExposureVids(allVids: Array<String>)
}
