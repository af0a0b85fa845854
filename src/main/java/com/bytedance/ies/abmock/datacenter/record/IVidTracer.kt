package com.bytedance.ies.abmock.datacenter.record

/**
 * A source of recently used experiment versions (vids), dumped with the recorder's own.
 */
interface IVidTracer {
    fun dumpVids(): Collection<Any>
}
