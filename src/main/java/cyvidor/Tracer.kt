package cyvidor

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Times the SDK's steps. A "session id" is the mark (System.nanoTime) a span starts at; recording
 * a span under a name stores its duration in ms (the latest one and a running total per name) and,
 * with metrics appended, logs it.
 */
class Tracer private constructor() {
    private val lastMs = ConcurrentHashMap<String, Long>()
    private val totalMs = ConcurrentHashMap<String, Long>()

    @Volatile
    private var sessionMark: Long = System.nanoTime()

    @Volatile
    var appContext: Context? = null
        private set

    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** Starts a span and returns its mark. */
    fun start(): Long = mark()

    fun mark(): Long = System.nanoTime().also { sessionMark = it }

    fun getSessionId(): Long = mark()

    /** Records the span [name] that started at [start]; returns its duration in ms. */
    fun record(name: String, start: Long?, appendMetrics: Boolean = true, isTerminator: Boolean = false): Long {
        val ms = ((System.nanoTime() - (start ?: System.nanoTime())) / 1_000_000L).coerceAtLeast(0L)
        lastMs[name] = ms
        totalMs.merge(name, ms, Long::plus)
        if (appendMetrics || isTerminator) Logger.logd("$name took $ms ms", TAG)
        return ms
    }

    fun trace(name: String, parentJobId: Long?, isLogged: Boolean = false, tag: String? = null): Long {
        val ms = record(name, parentJobId, false)
        if (isLogged) Logger.logd("$name took $ms ms", tag ?: TAG)
        return ms
    }

    fun track(name: String, start: Long?, isTerminator: Boolean = false): Long = record(name, start, true, isTerminator)

    fun recordSpan(spanName: String, startSpanId: Long?, isTerminator: Boolean = false, isSuccess: Boolean = true): Long =
        record(spanName, startSpanId, isSuccess, isTerminator)

    fun logDuration(name: String, start: Long?, appendMetrics: Boolean): Long = record(name, start, appendMetrics)

    /** The latest duration of each span name, in ms. */
    fun metrics(): Map<String, Long> = HashMap(lastMs)

    fun totals(): Map<String, Long> = HashMap(totalMs)

    /** The companion is what callers hand to SessionIdProvider as the provider's arguments. */
    companion object ProviderArgs {
        private const val TAG = "Tracer"
        private val INSTANCE = Tracer()

        @JvmStatic
        fun getInstance(): Tracer = INSTANCE

        @JvmStatic
        fun getCurrent(): Tracer = INSTANCE

        @JvmStatic
        fun current(): Tracer = INSTANCE

        @JvmStatic
        fun startTrace(): Long = INSTANCE.start()

        @JvmStatic
        fun getCurrentSessionId(): Long = INSTANCE.mark()

        fun getSessionId(): Long = INSTANCE.mark()

        @JvmStatic
        fun currentTimestamp(): Long = System.nanoTime()
    }
}

/** Hands out span marks; the Tracer argument is the provider the mark comes from. */
object SessionIdProvider {
    @JvmStatic
    fun getSessionId(args: Tracer.ProviderArgs): Long = SessionIdProvider2.getSessionId(args)
}
