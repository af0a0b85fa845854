/*
 * Gathers timing for four processing phases, nested by phase, thread, file, handler and plugin.
 * Each record method reads the calling thread's key and the current `process` on the caller's
 * thread, then submits the map update to `singleThreadPool`, so the nested maps are changed inside
 * submitted tasks rather than directly by the callers. Entries are built top-down: a thread entry
 * must exist before file times stick, and a file entry must exist before handler times stick.
 * `finishTransformFlow` fills in phase bounds, derives totals, files a snapshot under the flow
 * name and resets the maps.
 */
package com.ss.android.ugc.bytex.transformer.listen

import com.bytedance.bpea.transmit.hook.ExecutorsHook
import kotlin.math.max

object GlobalPluginCostListener {

    private const val TRAVERSE = "traverse"

    private const val TRANSFORM = "transform"

    private const val TRAVERANDROID = "traverseAndroidJar"

    private const val TRAVERSEINCREMENTAL = "traverseIncremental"

    /**
     * Handler key under which per-file plugin times are kept; `recorderPluginTime` and
     * `recorderAllClassFileHandlerTime` read only this handler's entry.
     */
    private const val CLASSHANDLERNAME = "com.ss.android.ugc.bytex.transformer.processor.ClassFileProcessor"

    /**
     * Key ---- process name
     *
     * all process:
     * traverse
     * traverseAndroidJar
     * traverseIncremental
     * transform
     *
     */
    private var handlerTimeMap = mutableMapOf<String, ProcessorTimeEntity>()

    /**
     * Only these four keys exist, so a `process` value that matches none of them, such as the
     * default "", finds no entry, and every record for it is dropped by the `?.` chains.
     */
    init {
        handlerTimeMap[TRAVERSE] = ProcessorTimeEntity()
        handlerTimeMap[TRAVERANDROID] = ProcessorTimeEntity()
        handlerTimeMap[TRAVERSEINCREMENTAL] = ProcessorTimeEntity()
        handlerTimeMap[TRANSFORM] = ProcessorTimeEntity()
    }

    /**
     * Every record method and `finishTransformFlow` mutate the nested maps only inside tasks
     * submitted here, never on the calling thread.
     */
    private val singleThreadPool =
        ExecutorsHook.newSingleThreadExecutor()

    /**
     * Read when a record method is called, not when its task runs, so changing it later does not
     * redirect records already queued.
     */
    var process: String = ""

    /**
     * Gates only the per-file, per-plugin entries in `recorderPluginTime`; the per-thread plugin
     * totals and file count still accumulate.
     */
    var enableFileCostCompute: Boolean = true

    /**
     * Only `finishTransformFlow` consults this; when false, nothing is snapshotted and the maps
     * are not reset.
     */
    var enableCostCompute: Boolean = true

    fun startThreadTime(timestamp: Long) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            val threadTimeEntity =
                handlerTimeMap[currentProcess]?.threadTime?.computeIfAbsent(threadName) { ThreadTimeEntity() }
            // The first start for a thread wins: calls with 100 and then 250 leave `startTime` at
            // 100.
            if (threadTimeEntity?.startTime == 0L) {
                threadTimeEntity.startTime = timestamp
            }
        }
    }

    fun endThreadTime(timestamp: Long) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            // Each call overwrites, so the last end wins; if neither `startThreadTime` nor
            // `recorderPluginTime` created the thread entry, the value is dropped.
            handlerTimeMap[currentProcess]?.threadTime?.get(threadName)?.endTime = timestamp
        }
    }

    fun startFileTime(fileName: String, timestamp: Long) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            // Needs an existing thread entry, and repeated calls for the same file overwrite its
            // start time.
            val fileTimeEntity = handlerTimeMap[currentProcess]?.threadTime?.get(threadName)?.filesTime?.computeIfAbsent(fileName) { FileTimeEntity() }
            fileTimeEntity?.startTime = timestamp
        }
    }

    fun endFileTime(fileName: String, timestamp: Long) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            val fileTimeEntity = handlerTimeMap[currentProcess]?.threadTime?.get(threadName)?.filesTime?.get(fileName)
            fileTimeEntity?.endTime = timestamp
        }
    }

    fun startHandlerTime(fileName: String, handlerName: String, timestamp: Long) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            // Finds nothing unless `startFileTime` already created the file entry on this thread.
            val handlerTimeEntity =
                handlerTimeMap[currentProcess]?.threadTime?.get(threadName)?.filesTime?.get(fileName)?.handlerTime?.computeIfAbsent(
                    handlerName
                ) { HandlerTimeEntity() }
            handlerTimeEntity?.startTime = timestamp
        }
    }

    fun endHandlerTime(fileName: String, handlerName: String, timestamp: Long) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            val handlerTimeEntity =
                handlerTimeMap[currentProcess]?.threadTime?.get(threadName)?.filesTime?.get(fileName)?.handlerTime?.get(
                    handlerName
                )
            handlerTimeEntity?.endTime = timestamp
        }
    }

    fun recorderPluginTime(fileName: String, pluginCostTime: Map<String, Long>) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            // The thread entry is created here if it is missing, but the handler entry is found
            // only if `startHandlerTime` ran earlier with `CLASSHANDLERNAME` for this file.
            val handlerTimeEntity = handlerTimeMap[currentProcess]?.threadTime?.computeIfAbsent(threadName){ ThreadTimeEntity() }?.filesTime?.get(fileName)?.handlerTime?.get(
                CLASSHANDLERNAME
            )
            val pluginTime = handlerTimeEntity?.pluginTime
            val threadTime = handlerTimeMap[currentProcess]?.threadTime?.get(threadName)
            // Incremented once per call, so it counts the files recorded on this thread.
            threadTime?.fileCount = (threadTime?.fileCount ?: 0L) + 1
            val pluginTimeInClassHandler = threadTime?.pluginsTimeInClassProcessor
            // Per-thread totals add up across files: plugin A costing 5 and then 7 gives 12.
            pluginCostTime.forEach { (pluginName, costTime) ->
                pluginTimeInClassHandler?.set(
                    pluginName,
                    (pluginTimeInClassHandler[pluginName] ?: 0L) + costTime
                )

                if (enableFileCostCompute) {
                    //compute every file every plugin time
                    pluginTime?.computeIfAbsent(pluginName) { PluginTimeEntity() }?.costTime = costTime

                }
            }
        }
    }

    fun recorderAllClassFileHandlerTime(
        fileName: String,
        startTime: Long,
        endTime: Long
    ) {
        val threadName = getThreadId()
        val currentProcess = process
        singleThreadPool.submit {
            val fileTimeEntity =
                handlerTimeMap[currentProcess]?.threadTime?.get(threadName)?.filesTime?.get(fileName)
            val allPluginTime =
                fileTimeEntity?.handlerTime?.get(CLASSHANDLERNAME)?.pluginTime?.values
                    ?.map { it.costTime }?.sum()

            fileTimeEntity?.startClassFileHandlerTime = startTime
            fileTimeEntity?.endClassFileHandlerTime = endTime
            fileTimeEntity?.classFileHandlerTime = (endTime - startTime)
            // Example: start 1000, end 1050, plugin costs 20 and 15 give `classFileHandlerTime` 50
            // and `otherTime` 15; with no handler entry, the sum is null and `otherTime` is 50.
            fileTimeEntity?.otherTime = (endTime - startTime) - (allPluginTime ?: 0L)
        }
    }

    fun finishTransformFlow(
        startTraverseTime: Long,
        finishTraverseTime: Long,
        startTraverseAndroidJarTime: Long,
        finishTraverseAndroidJarTime: Long,
        startTransformTime: Long,
        finishTransformTime: Long,
        startTraverseIncrementalTime: Long,
        finishTraverseIncrementalTime: Long,
        pluginCostTimeInfo: MutableMap<String, Map<String, ProcessorTimeEntity>>,
        transformFlowName: String
    ) {

        // An early return here leaves the current maps in place, so the next flow keeps adding to
        // them.
        if (!enableCostCompute) return
        singleThreadPool.submit {
            handlerTimeMap[TRAVERSE]?.startTime = startTraverseTime
            handlerTimeMap[TRAVERSE]?.endTime = finishTraverseTime
            handlerTimeMap[TRAVERANDROID]?.startTime = startTraverseAndroidJarTime
            handlerTimeMap[TRAVERANDROID]?.endTime = finishTraverseAndroidJarTime
            handlerTimeMap[TRANSFORM]?.startTime = startTransformTime
            handlerTimeMap[TRANSFORM]?.endTime = finishTransformTime
            handlerTimeMap[TRAVERSEINCREMENTAL]?.startTime = startTraverseIncrementalTime
            handlerTimeMap[TRAVERSEINCREMENTAL]?.endTime = finishTraverseIncrementalTime

            //compute
            handlerTimeMap.values.forEach { processorTimeEntity ->
                //process
                processorTimeEntity.costTime =
                    processorTimeEntity.endTime - processorTimeEntity.startTime
                // The "all" fields are added to with `+=`, so each becomes the sum over this
                // thread's files.
                processorTimeEntity.threadTime.forEach { threadEntry ->
                    //一个线程的总计时
                    threadEntry.value.threadTime =
                        threadEntry.value.endTime - threadEntry.value.startTime

                    threadEntry.value.filesTime.forEach {
                        //所有依赖于threadTime的 all 型数据
                        threadEntry.value.allOtherInClassProcessorTime += it.value.otherTime
                        // A file whose end precedes its start adds 0 rather than a negative span:
                        // start 500 and end 0 give 0.
                        threadEntry.value.allFileInAllProcessorTime += max(
                            it.value.endTime - it.value.startTime,
                            0
                        )
                        threadEntry.value.allFilesInClassProcessorTime += it.value.classFileHandlerTime
                        it.value.handlerTime[CLASSHANDLERNAME]?.pluginTime?.forEach { plugin ->
                            threadEntry.value.allPluginInClassProcessorTime += plugin.value.costTime
                        }
                    }

                }

            }

            //recording data base
            pluginCostTimeInfo[transformFlowName] = handlerTimeMap.toMap(HashMap())
            //reset
            handlerTimeMap = mutableMapOf()
            // The snapshot copies only the outer map and keeps the entity objects just computed;
            // the field then gets fresh entries, so the next flow starts from zero, and `get()`
            // makes this method wait until that task has run.
            handlerTimeMap[TRAVERSE] = ProcessorTimeEntity()
            handlerTimeMap[TRAVERANDROID] = ProcessorTimeEntity()
            handlerTimeMap[TRAVERSEINCREMENTAL] = ProcessorTimeEntity()
            handlerTimeMap[TRANSFORM] = ProcessorTimeEntity()
        }.get()

    }

    /**
     * Called on the caller's thread before submitting, because inside the task `currentThread`
     * would be the executor's thread.
     */
    private fun getThreadId(): String {
        return Thread.currentThread().run { "Thread-$id" }
    }

}
