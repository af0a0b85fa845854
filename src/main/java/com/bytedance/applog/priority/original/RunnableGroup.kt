/*
 * Runs a Group's work on a timer: construction starts a single-thread scheduled executor that
 * calls run at a fixed delay, and run hands the group's doWork to a coroutine scope. Every other
 * GroupInterface call is forwarded to the wrapped group unchanged. destroy stops the timer, the
 * scope and the executor, after which run and flush no longer start doWork.
 */
package com.bytedance.applog.priority.original

import com.bytedance.applog.log.AbsLogger
import com.bytedance.applog.priority.PriorityCallback
import com.bytedance.bpea.transmit.hook.ExecutorsHook
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class RunnableGroup(private val group: Group, internal val logger: AbsLogger, internal val callback: PriorityCallback) :
    GroupInterface, Runnable {
    private var timer: ScheduledFuture<*>?
    private var executors: ScheduledExecutorService?
    private var doScope: CoroutineScope?
    override fun run() {
        logger.info("RunnableGroup:run") {
            "================ $this start run ==============="
        }
        // Without network the tick does nothing and waits for the next scheduled run.
        if (!callback.isNetworkAvailable) {
            logger.info("RunnableGroup:run") {
                "$this run with no network, now will skip..."
            }
            return
        }

        // The block turns the callback's header string into a JSONObject, giving null when it is
        // empty or fails to parse; a parse failure is also reported to the monitor when monitoring
        // is enabled.
        val headerLazy = LocalLazy<JSONObject> H@{
            val headerJson = callback.headerJson
            if (headerJson.isNullOrEmpty()) {
                logger.info("RunnableGroup:run") {
                    "${this@RunnableGroup} header is empty"
                }
                return@H null
            }
            try {
                JSONObject(headerJson)
            } catch (e: Exception) {
                if (callback.isMonitorEnabled) {
                    callback.monitorError("priority parse header error", e.toString())
                }
                logger.err("RunnableGroup:run", null) {
                    "${this@RunnableGroup} parse header failed"
                }
                null
            }
        }

        // Wall-clock time in milliseconds, taken on the executor thread before the coroutine
        // starts.
        val currentTime = System.currentTimeMillis()
        // run only launches and returns, so the fixed delay counts from the launch, not from the
        // end of doWork, and a slow doWork can overlap the next one.
        doScope?.launch {
            doWork(headerLazy, currentTime)
        }
    }

    /**
     * Timer period in seconds; an interval of 0 or below becomes 1.
     */
    private fun minInterval(): Long {
        return group.config.interval.coerceAtLeast(1)
    }

    override fun toString(): String {
        return "RunnableGroup($group)"
    }

    fun getGroup(): Group {
        return group
    }

    fun getLogger(): AbsLogger {
        return logger
    }

    fun getCallback(): PriorityCallback {
        return callback
    }

    init {
        val executors = ExecutorsHook.newSingleThreadScheduledExecutor()
        this.executors = executors
        // Zero initial delay, so the first run follows construction at once; the period is read
        // only here.
        timer = executors?.scheduleWithFixedDelay(this, 0, minInterval(), TimeUnit.SECONDS)
        // SupervisorJob keeps one failed doWork from cancelling the whole scope.
        doScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    }

    override fun interval(): Int {
        return group.interval()
    }

    override fun groupId(): Int {
        return group.groupId()
    }

    override fun isEmpty(): Boolean {
        return group.isEmpty()
    }

    override fun insertEvent(eventType: Model.EventType, eventName: String, json: JSONObject): Model.EventKey {
        return group.insertEvent(eventType, eventName, json)
    }

    override fun isTimeout(runTimeSecs: Long): Boolean {
        return false
    }

    override fun getEventCount(): Int {
        return group.getEventCount()
    }

    override fun clear() {
        group.clear()
    }

    override fun match(eventType: Model.EventType, event: String, paramJson: JSONObject?): Boolean {
        return group.match(eventType, event, paramJson)
    }

    override suspend fun doWork(headerLazy: Lazy<JSONObject?>, runTimeSecs: Long) {
        group.doWork(headerLazy, runTimeSecs)
    }

    override fun destroy() {
        // false lets a run already in progress finish instead of interrupting it.
        timer?.cancel(false)
        timer = null
        doScope?.cancel()
        doScope = null
        executors?.shutdown()
        executors = null
    }

    override fun flush() {
        group.flush()
        // Queues one extra run outside the regular timer; does nothing once destroy has cleared
        // executors.
        executors?.submit(this)
    }


}
