package com.bytedance.helios.binder

import android.os.SystemClock
import com.bytedance.helios.api.consumer.ApmEvent
import com.bytedance.helios.api.consumer.Reporter
import java.io.Closeable

/**
 * Times a block under label: closing it reports the milliseconds spent.
 */
class PerfEvent(private val label: String) : Closeable {
    private val start = SystemClock.elapsedRealtime()

    override fun close() {
        Reporter.report(ApmEvent.createForPerf(label, SystemClock.elapsedRealtime() - start))
    }
}
