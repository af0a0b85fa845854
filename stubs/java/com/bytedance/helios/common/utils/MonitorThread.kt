// Stand-in for the Helios SDK's MonitorThread (com.bytedance.helios.common.utils), not published:
// the background HandlerThread on which Helios runs its monitoring work. Callers use both the
// property (MonitorThread.handler) and the getter form (MonitorThread.getHandler()).
package com.bytedance.helios.common.utils

import android.os.Handler
import android.os.HandlerThread

object MonitorThread {
    @JvmStatic
    val handler: Handler by lazy {
        val thread = HandlerThread("helios-monitor")
        thread.start()
        Handler(thread.looper)
    }

    @JvmName("obtainHandler")
    fun getHandler(): Handler = handler
}
