/*
 * Loads the vids from storage on first use and writes the whole set back only when an add or
 * remove changes it.
 */
package com.bytedance.ies.abmock.datacenter.precise

/**
 * One persisted set of exposed vids, in the order they were first added.
 */
class ExposureHandler(private val storage: IVidStorage) {

    interface IVidStorage {
        fun saveVids(vids: Array<String>)
        fun loadVids(): Array<String>
    }

    private val vids: LinkedHashSet<String> by lazy { LinkedHashSet(storage.loadVids().toList()) }

    @Synchronized
    fun addVidList(list: List<String>) {
        // Re-adding known vids keeps their first position, and when nothing is new the save is
        // skipped.
        if (vids.addAll(list)) storage.saveVids(vids.toTypedArray())
    }

    @Synchronized
    fun removeVidList(list: List<String>) {
        if (vids.removeAll(list.toSet())) storage.saveVids(vids.toTypedArray())
    }

    @Synchronized
    fun getExposureVids(): Array<String> = vids.toTypedArray()
}
