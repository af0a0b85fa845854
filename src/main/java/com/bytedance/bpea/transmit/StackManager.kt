/*
 * Collects call stacks across thread hops: after init hooks the transmit SDK's afterCapture step,
 * captures can append a fresh Throwable to a bounded CrossStackInfo kept in a context slot. Which
 * captures record depends on stackCollectMode: every capture, a sample decision made once on the
 * first thread and carried in a second slot, or chains that began on the main thread. Both slot
 * indexes start at -1 and are set only when the IRegister implementations' onRegister runs, so
 * registration must come before capture. Readers such as getCrossThreadStackInfo pull the current
 * context's stacks and add sampling metadata as JSON. With ConfigCenter.enableCoW the incoming
 * context is copied before writing; otherwise it is changed in place.
 */
package com.bytedance.bpea.transmit

import android.os.Looper
import android.util.Log
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import org.json.JSONObject

/**
 * 跨线程堆栈收集管理类
 */
object StackManager {

    private const val RATE_SCALE = 10000 //采样比例
    /**
     * Context slot index for the CrossStackInfo; stays -1 until StackRegister.onRegister assigns
     * it.
     */
    private var STACK_INFO_SLOT = -1
    /**
     * Slot holding the Boolean sample decision used by mode 1; set by SampleRegister.onRegister.
     */
    private var SAMPLE_SLOT = -1

    var enableCollectStack = false //启用堆栈
    var enableInjectPauseStatus = false //是否启用暂停采集判断
    var stackMaxCount = 5 //记录堆栈最大数量
    /**
     * When the buffer is full, this many leading entries are kept and the rest roll; 0 or a value
     * not below stackMaxCount makes the whole buffer roll.
     */
    var stackHeadCount = 2 //堆栈头保留数量，用于记录原始的线程
    /**
     * Process-wide count of addStack calls across all CrossStackInfo instances, including stacks
     * later dropped from a full buffer.
     */
    var captureStackCount = 0 //堆栈捕获次数
        private set
    var enableReturnSampleStatus = true //是否返回采样状态
    /**
     * Checked by isHitSample against nanoTime, so each check is a separate draw rather than a
     * stored decision.
     */
    var stackSamplingRate: Double = 0.0 //跨线程数据采样率: [0.0,1.0]

    //堆栈采集模式：0-全量采集；1-基于初始请求采样；2-基于主线程采样
    var stackCollectMode: Int = STACK_COLLECT_MODEL_DEFAULT
    var stackSource: String? = null //堆栈来源标记字段
    /**
     * Only consulted when enableInjectPauseStatus is true; returning true pauses collection, and a
     * null hook never pauses it.
     */
    var needPauseCollect: (() -> Boolean)? = null

    /**
     * Taken when this object is first initialized; getLaunchDuration measures from here.
     */
    private val launchTime = System.currentTimeMillis()
    private val mainThread = Looper.getMainLooper().thread

    const val STACK_COLLECT_MODEL_DEFAULT = 0
    const val STACK_COLLECT_MODEL_BY_CONTEXT = 1
    const val STACK_COLLECT_MODEL_BY_MAIN_THREAD = 2

    fun init() {
        // After this, the transmit SDK's afterCapture step runs captureStack, and its result is
        // what afterCapture returns.
        TransmitSDKManager.setTransmitLifeCycle(object : ITransmitLifeCycle {
            override fun afterCapture(context: BPEATraceContext?): BPEATraceContext? {
                return captureStack(context)
            }
        })
    }

    fun captureStack(bpeaTraceContext: BPEATraceContext?): BPEATraceContext? {
        // When disabled or paused, the context passes through untouched and no slot is written.
        if (!enableCollectStack()) return bpeaTraceContext
        return when (stackCollectMode) {
            STACK_COLLECT_MODEL_BY_CONTEXT -> {
                captureStackSampleByInitContext(bpeaTraceContext)
            }
            STACK_COLLECT_MODEL_BY_MAIN_THREAD -> {
                captureStackSampleByMainThread(bpeaTraceContext)
            }
            else -> {
                // Default mode records on every capture; a missing context gets a new one holding
                // only the current stack.
                if (bpeaTraceContext == null) {
                    newContext().apply {
                        setData(STACK_INFO_SLOT, CrossStackInfo().apply { addStack(throwable) })
                    }
                } else {
                    // A new CrossStackInfo is built and appended to instead of changing the stored
                    // one, so holders of the old buffer keep its contents.
                    val crossStackInfo = copyCrossStackInfo(bpeaTraceContext)
                    crossStackInfo.addStack(throwable)
                    // With copy-on-write the caller's context is left as is and a copy carries the
                    // new stacks; otherwise the same context object is updated and returned.
                    if(ConfigCenter.enableCoW) {
                        bpeaTraceContext.copy().apply {
                            setData(STACK_INFO_SLOT, crossStackInfo)
                        }
                    }else {
                        bpeaTraceContext.apply {
                            setData(STACK_INFO_SLOT, crossStackInfo)
                        }
                    }
                }
            }
        }
    }

    //模式一：基于初始堆栈采样
    private fun captureStackSampleByInitContext(bpeaTraceContext: BPEATraceContext?): BPEATraceContext? {
        // Mode 1: a missing or non-Boolean slot value marks the first thread of a chain, which
        // draws the sample once; later threads reuse the stored Boolean.
        val customSample = getCrossStackSample(bpeaTraceContext)
        var shouldSample = true
        var firstThread = customSample == null
        shouldSample = customSample ?: isHitStackSample()
        if (!shouldSample) {
            // A chain already carrying false is returned unchanged, so no stacks are added
            // downstream.
            if (!firstThread) {
                return bpeaTraceContext
            }
            // The first thread still stores false so later hops skip sampling instead of drawing
            // again.
            return if (bpeaTraceContext == null) {
                newContext().apply {
                    setData(SAMPLE_SLOT, shouldSample)
                }
            } else {
                if(ConfigCenter.enableCoW) {
                    bpeaTraceContext.copy().apply {
                        setData(SAMPLE_SLOT, shouldSample)
                    }
                }else {
                    bpeaTraceContext.apply {
                        setData(SAMPLE_SLOT, shouldSample)
                    }
                }
            }
        } else {
            val targetContext = if (ConfigCenter.enableCoW) {
                bpeaTraceContext?.copy() ?: newContext()
            } else {
                bpeaTraceContext ?: newContext()
            }
            // Only the first thread writes the decision; inherited contexts already hold true.
            if (firstThread) {
                targetContext.setData(SAMPLE_SLOT, shouldSample)
            }
            // Stacks come from the incoming context; a null context starts an empty buffer.
            val crossStackInfo = copyCrossStackInfo(bpeaTraceContext)
            crossStackInfo.addStack(throwable)
            targetContext.setData(STACK_INFO_SLOT, crossStackInfo)
            return targetContext
        }
    }

    // 模式二：主线程采集堆栈
    private fun captureStackSampleByMainThread(bpeaTraceContext: BPEATraceContext?): BPEATraceContext? {
        Log.d("BPEA_Transmit", "captureStackSampleByMainThread")
        val stackData = bpeaTraceContext?.getData(STACK_INFO_SLOT)
        // Mode 2: existing stack data means the chain was sampled earlier, so it keeps recording
        // on any thread; new chains start only on the main thread and only when the rate draw
        // hits.
        if (stackData != null || (isMainThread() && isHitStackSample())) {
            val targetContext = if (ConfigCenter.enableCoW) {
                bpeaTraceContext?.copy() ?: newContext()
            } else {
                bpeaTraceContext ?: newContext()
            }
            val crossStackInfo =
                copyCrossStackInfo(if (stackData is CrossStackInfo) stackData else null)
            crossStackInfo.addStack(throwable)
            targetContext.setData(STACK_INFO_SLOT, crossStackInfo)
            return targetContext
        } else {
            // Unsampled captures off the main thread return the context unchanged.
            return bpeaTraceContext
        }
    }

    private fun isMainThread(): Boolean {
        return Thread.currentThread() == mainThread
    }

    private fun copyCrossStackInfo(bpeaTraceContext: BPEATraceContext?): CrossStackInfo {
        val stackData = bpeaTraceContext?.getData(STACK_INFO_SLOT)
        return copyCrossStackInfo(if (stackData is CrossStackInfo) stackData else null)
    }

    /**
     * The new buffer is sized by the current stackMaxCount, so if that setting shrank, only
     * leading entries and a clamped count survive while originStackLength is kept whole; e.g. 5
     * stored stacks copied after stackMaxCount became 3 keep entries 0..2 and currentStackSize 3.
     */
    private fun copyCrossStackInfo(originCrossStackInfo: CrossStackInfo?): CrossStackInfo {
        return CrossStackInfo().apply {
            if (originCrossStackInfo != null) {
                originStackLength = originCrossStackInfo.originStackLength
                currentStackSize = minOf(originCrossStackInfo.currentStackSize, stackArray.size)
                System.arraycopy(
                    originCrossStackInfo.stackArray,
                    0,
                    stackArray,
                    0,
                    minOf(originCrossStackInfo.stackArray.size, stackArray.size)
                )
            }
        }
    }

    /**
     * Yields null for a null context, empty slot or non-Boolean value, which mode 1 treats as the
     * first thread.
     */
    private fun getCrossStackSample(bpeaTraceContext: BPEATraceContext?): Boolean? {
        val any = bpeaTraceContext?.getData(SAMPLE_SLOT)
        return any as? Boolean?
    }

    /**
     * Reads the current context via TransmitSDKManager, lists stored stacks in buffer order
     * skipping empty slots, and can append a stack captured right here; returns null only when
     * collection is disabled or paused.
     */
    fun getStackList(needCurrentStack: Boolean): List<Throwable>? {
        if (!enableCollectStack()) return null
        val any = TransmitSDKManager.getData(STACK_INFO_SLOT)
        val crossStackInfo: CrossStackInfo? = any as? CrossStackInfo
        val throwableList = mutableListOf<Throwable>().apply {
            crossStackInfo?.let {
                for (i in crossStackInfo.stackArray) {
                    i?.apply {
                        add(i)
                    }
                }
            }
            if (needCurrentStack) {
                add(throwable)
            }
        }
        return throwableList
    }

    //获取原始堆栈长度
    fun getOriginStackSize(needCurrentStack: Boolean): Int {
        if (!enableCollectStack()) return 0
        // Reads through BPEATraceContextManager. The count includes stacks dropped by the bounded
        // buffer: 7 hops with stackMaxCount 5 give 7, or 8 with needCurrentStack.
        val any = BPEATraceContextManager.getData(STACK_INFO_SLOT)
        val crossStackInfo: CrossStackInfo? = any as? CrossStackInfo
        return (crossStackInfo?.originStackLength ?: 0) + if (needCurrentStack) 1 else 0
    }

    fun getCrossThreadStackInfo(needCurrentStack: Boolean): CrossThreadStackInfo {
        val stackList = getStackList(needCurrentStack)
        // The appended current stack alone does not count as cross-thread, so two entries are
        // needed then; otherwise any entry counts.
        val containCrossStack = if (needCurrentStack) {
            stackList?.let {
                it.size > 1
            } ?: false
        } else {
            stackList?.let {
                it.size > 0
            } ?: false
        }
        val extraInfo = JSONObject().apply {
            // A failing put skips the remaining puts and is swallowed, leaving extraInfo partly
            // filled instead of throwing.
            try {
                // Falls back to the mode tag, e.g. v_1 for context sampling.
                put("stack_source", stackSource ?: "v_$stackCollectMode")
                put(
                    "origin_stack_depth",
                    getOriginStackSize(needCurrentStack)
                )
                put("uploaded_stack_depth", stackList?.size ?: 0)
                put("stack_capture_count", captureStackCount)
                // Whole seconds since launchTime, truncated by integer division.
                put("cold_launch_time", getLaunchDuration())
                put("cross_stack_sample_rate", stackSamplingRate)
                put("enable_return_sample_status", enableReturnSampleStatus)
                put("is_hit_sample", isHitCollectStackSample())
            } catch (_: Exception) {
            }
        }
        return CrossThreadStackInfo(stackList, containCrossStack, extraInfo)
    }

    //是否命中采样: 根据不同采集模式动态调整是否采样
    fun isHitCollectStackSample(): Boolean {
        var shouldSample = false
        // Reports false whenever the global switch, collection or the return-sample flag is off.
        if (ConfigCenter.enable && enableCollectStack() && enableReturnSampleStatus) {
            when (stackCollectMode) {
                STACK_COLLECT_MODEL_BY_CONTEXT -> {
                    // Mode 1 reports the chain's stored decision; a missing value counts as not
                    // sampled.
                    shouldSample = TransmitSDKManager.getData(SAMPLE_SLOT) as? Boolean ?: false
                }
                STACK_COLLECT_MODEL_BY_MAIN_THREAD -> {
                    // Mode 2 counts a chain as sampled once any stack has been stored.
                    shouldSample =
                        BPEATraceContextManager.getData(STACK_INFO_SLOT) != null
                }
                STACK_COLLECT_MODEL_DEFAULT -> {
                    shouldSample = enableCollectStack()
                }
            }
        }
        return shouldSample
    }

    //是否是第一个线程（初始线程）
    private fun isFirstThread(): Boolean? {
        if (!enableCollectStack()) return null
        return when (stackCollectMode) {
            STACK_COLLECT_MODEL_BY_CONTEXT -> {
                TransmitSDKManager.getData(SAMPLE_SLOT) == null
            }
            else -> {
                null
            }
        }
    }

    /**
     * Each read creates a new Throwable, so its stack trace is the caller's at that moment.
     */
    private val throwable: Throwable
        get() {
            return Throwable()
        }

    fun isHitStackSample(): Boolean {
        return isHitSample(stackSamplingRate)
    }

    fun isHitSample(sampleRate: Double): Boolean {
        if (sampleRate <= 0) {
            return false
        }
        if (sampleRate >= 1) {
            return true
        }
        // Uses the low digits of nanoTime as the draw; e.g. rate 0.05 gives a threshold of 500,
        // hitting when nanoTime % 10000 is below 500.
        return (System.nanoTime()) % RATE_SCALE < sampleRate * RATE_SCALE
    }

    private fun getLaunchDuration(): Long {
        return (System.currentTimeMillis() - launchTime) / 1000
    }

    fun enableCollectStack(): Boolean {
        return if (enableInjectPauseStatus) {
            // Collection stops while the pause hook returns true; a null hook or false result
            // leaves the flag deciding.
            enableCollectStack && needPauseCollect?.invoke() != true
        } else {
            enableCollectStack
        }
    }

    data class CrossThreadStackInfo(
        val stackList: List<Throwable>?,
        val containCrossStack: Boolean,
        val extraInfo: JSONObject
    )

    /**
     * Fixed-capacity stack buffer whose array length is taken from stackMaxCount at construction.
     */
    class CrossStackInfo {
        var currentStackSize: Int = 0
        var originStackLength: Int = 0
        val stackArray: Array<Throwable?> = arrayOfNulls(stackMaxCount)

        /**
         * 添加堆栈；已满时保留前 stackHeadCount 个堆栈，其余依次前移后放入新堆栈
         * originStackLength 原始堆栈长度
         * currentStackSize  当前存储堆栈数
         */
        fun addStack(throwable: Throwable) {
            // Full buffer: with stackMaxCount 5 and stackHeadCount 2, [A,B,C,D,E] plus F becomes
            // [A,B,D,E,F], keeping the origin stacks and dropping the oldest of the rest; without
            // a usable head count it becomes [B,C,D,E,F].
            if (stackMaxCount > 0 && currentStackSize == stackMaxCount) {
                if (stackHeadCount != 0 && stackHeadCount < stackMaxCount) {
                    for (i in stackHeadCount until stackMaxCount - 1) {
                        stackArray[i] = stackArray[i + 1]
                    }
                    stackArray[currentStackSize - 1] = throwable
                } else {
                    for (i in 0 until stackMaxCount - 1) {
                        stackArray[i] = stackArray[i + 1]
                    }
                    stackArray[currentStackSize - 1] = throwable
                }
            } else {
                // Keeps the write inside the array, e.g. with stackMaxCount 0 the stack is not
                // stored but is still counted below.
                if (currentStackSize < stackArray.size) {
                    stackArray[currentStackSize] = throwable
                    currentStackSize++
                }
            }
            // Counts every added stack, stored or dropped; getOriginStackSize reports this.
            originStackLength++
            captureStackCount++
        }
    }

    /**
     * Picked up by the service framework through the annotation; the slot index it receives is
     * used for every later stack read and write.
     */
    @ServiceImpl(service = [IRegister::class])
    class StackRegister : IRegister {
        override fun enable(): Boolean {
            // Reads the raw flag rather than enableCollectStack(), so a pause does not change this
            // result.
            return enableCollectStack
        }

        override fun onRegister(slot: Int) {
            STACK_INFO_SLOT = slot
        }

        override fun name(): String {
            return "cross_stack_ino"
        }
    }

    /**
     * Registers the slot that carries the mode 1 sample decision.
     */
    @ServiceImpl(service = [IRegister::class])
    class SampleRegister : IRegister {
        override fun enable(): Boolean {
            return enableCollectStack
        }

        override fun onRegister(slot: Int) {
            SAMPLE_SLOT = slot
        }

        override fun name(): String {
            return "cross_stack_sample"
        }
    }
}
