/*
 * Runs one background thread that takes keys from an unbounded queue and stores each key's vid
 * from ConfigMetaDataManager into AbMockVidRecord. record() enqueues the key and starts the thread
 * on first use.
 */
package com.bytedance.ies.abmock.datacenter.record

import com.bytedance.bpea.transmit.delegate.BPEAThread
import com.bytedance.ies.abmock.datacenter.storage.ConfigMetaDataManager
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedTransferQueue

object ThreadWithBlockingQueue {
    @Volatile
    private var isWorking = false
    @Volatile
    private var thread: Thread? = null
    private val queue: BlockingQueue<String> = LinkedTransferQueue<String>()
    @Volatile
    private var isStopped = false

    @Synchronized
    private fun start() {
        // Synchronized, so concurrent first calls to record start only one thread.
        if (isWorking && thread != null) { return }
        isWorking = true
        thread = BPEAThread(Runnable {
            while (true) {
                try {
                    val key = queue.take()
                    AbMockVidRecord.record(key, ConfigMetaDataManager.getInstance().getVid(key))
                } catch (throwable: Throwable) {
                    // After any throwable, record() drops every later key.
                    isStopped = true
                }
            }
        }, "ABMockRecord")
        thread?.start()
    }

    fun record(key: String) {
        if (isStopped) return
        queue.offer(key)
        if (!isWorking) {
            start()
        }
    }
}
