package com.bytedance.pumbaa.common.business.worker

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor

/**
 * Pumbaa's single background thread: a HandlerThread whose handler also serves as executor and as
 * timer for scheduled and timeout tasks.
 */
object PumbaaWorkerThread {

    private val thread: HandlerThread by lazy {
        HandlerThread("pumbaa-worker").apply {
            uncaughtExceptionHandler = PumbaaWorker.uncaughtExceptionHandler
            start()
        }
    }

    private val workerHandler: Handler by lazy { Handler(thread.looper) }

    private val executor = Executor { command -> getHandler().post(command) }

    /**
     * A task posted to the worker; cancel() removes it so it does not run (again).
     */
    class ScheduleTask internal constructor(private val runnable: Runnable) {
        @Volatile
        internal var cancelled = false

        fun cancel() {
            cancelled = true
            getHandler().removeCallbacks(runnable)
        }
    }

    @JvmStatic
    fun get(): Thread = thread

    @JvmStatic
    fun getHandler(): Handler = workerHandler

    @JvmStatic
    fun getExecutor(): Executor = executor

    /**
     * Runs [task] every [period] milliseconds (first run after one period); once only when
     * [repeat] is false.
     */
    @JvmStatic
    fun schedule(task: () -> Unit, period: Long, repeat: Boolean): ScheduleTask {
        lateinit var scheduleTask: ScheduleTask
        val runnable = object : Runnable {
            override fun run() {
                if (scheduleTask.cancelled) return
                task()
                if (repeat && !scheduleTask.cancelled) {
                    getHandler().postDelayed(this, period)
                }
            }
        }
        scheduleTask = ScheduleTask(runnable)
        getHandler().postDelayed(runnable, period)
        return scheduleTask
    }

    @JvmStatic
    fun schedule(task: Runnable, period: Long, repeat: Boolean): ScheduleTask {
        return schedule({ task.run() }, period, repeat)
    }

    /**
     * Runs [task] once after [delay] milliseconds unless cancelled first.
     */
    @JvmStatic
    fun timeout(task: () -> Unit, delay: Long): ScheduleTask {
        return schedule(task, delay, false)
    }
}
