/*
 * Holds a process-wide record flag, the last vid read for each key, and a set of tracers. dumpVids
 * merges the tracers' vids with the recent vids into one string.
 */
package com.bytedance.ies.abmock.datacenter.record

import java.util.concurrent.ConcurrentHashMap

/**
 * Vid的记录器
 */
object AbMockVidRecord {
    private var isRecord = false
    /**
     * 按key记录最近一次取到的vid，同一key会被覆盖。
     */
    private val recentVids: MutableMap<String, Int> = ConcurrentHashMap()
    /**
     * 实验vid的追踪器
     */
    private val tracers = hashSetOf<IVidTracer>()

    fun isRecord(): Boolean {
        return isRecord
    }

    fun setRecord(isRecord: Boolean) {
        this.isRecord = isRecord
    }

    fun addTracer(tracer: IVidTracer) {
        tracers.run {
            if (!contains(tracer)) {
                add(tracer)
            }
        }
    }

    fun setRecordVid(record: Boolean) {
        isRecord = record
    }

    fun record(key: String, vid: Int) {
        recentVids.put(key, vid)
    }

    /**
     * Tracer vids come first, then the recent values, rendered as one list string under the single
     * key "vids", for example "[12, 34]".
     */
    fun dumpVids(): Map<String, String> {
        val vidList = arrayListOf<Any>()
        tracers.forEach {
            vidList.addAll(it.dumpVids())
        }
        vidList.addAll(recentVids.values)
        return hashMapOf<String, String>().apply {
            put("vids", vidList.toString())
        }
    }
}
