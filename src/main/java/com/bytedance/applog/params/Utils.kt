package com.bytedance.applog.params

import android.os.Looper
import com.bytedance.bpea.transmit.delegate.BPEAHandler
import com.bytedance.bpea.transmit.hook.ExecutorsHook

private val noMainThreadExecutor by lazy { ExecutorsHook.newSingleThreadExecutor() }

/**
 * From the main thread, f is submitted to one shared executor from
 * ExecutorsHook.newSingleThreadExecutor() and runs asynchronously. Elsewhere it runs inline.
 */
fun noMainThreadRun(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // 当前出于主线程，到子线程中执行;
        noMainThreadExecutor.submit {
            f()
        }
    } else {
        // 当前出于子线程，直接执行;
        f()
    }
}

/**
 * Off the main thread, f is posted to the main looper and runs later. On the main thread it runs
 * at once.
 */
fun mainThreadRun(f: () -> Unit) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // 当前出于子线程，到主线程中执行;
        BPEAHandler(Looper.getMainLooper()).post {
            f()
        }
    } else {
        // 当前出于主线程，直接执行;
        f()
    }
}
