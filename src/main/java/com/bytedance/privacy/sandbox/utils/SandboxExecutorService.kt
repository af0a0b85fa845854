/*
 * Runs suspend blocks as fire-and-forget coroutines on the executor returned by
 * ExecutorsHook.newFixedThreadPool. The scope is created lazily on the first execute call. Its
 * SupervisorJob keeps one failing block from cancelling the others.
 */
package com.bytedance.privacy.sandbox.utils

import com.bytedance.bpea.transmit.hook.ExecutorsHook
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object SandboxExecutorService {
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    /**
     * Sized to max(CPU count, 4), so a 2-core device still gets 4 threads.
     */
    private val executors = ExecutorsHook.newFixedThreadPool(max(CPU_COUNT, 4))

    /**
     * 严格来说不应使用这个作用域去做全局的协程，这里的作用是方便切换自定义线程池
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + executors.asCoroutineDispatcher())
    }

    fun execute(action: suspend CoroutineScope.() -> Unit) {
        coroutineScope.launch {
            action.invoke(this)
        }
    }
}
