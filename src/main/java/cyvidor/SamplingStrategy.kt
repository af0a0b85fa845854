/*
 * Defines the sampling strategies as a sealed hierarchy, each tagged with a numeric type from 1 to
 * 7 that getStrategyKClass maps back to its class. Callers ask shouldSample for each candidate,
 * and the base version returns false, which is what Never uses. RandomTimeBasedSampling and
 * BurstCountSampling keep mutable counts that shouldSample only reads. Callers must call decrement
 * after taking a sample for those limits to take effect.
 */
package cyvidor

import java.security.SecureRandom
import kotlin.reflect.KClass

sealed class SamplingStrategy(val type: Int) {

    object Never : SamplingStrategy(1)

    object Always : SamplingStrategy(2) {
        override fun shouldSample(): Boolean = true
    }

    data class RandomSampling(
        val probability: Float,
    ) : SamplingStrategy(3) {
        /**
         * nextFloat lies in [0, 1), so a probability of 1.0 or more always samples and a negative
         * probability never does.
         */
        override fun shouldSample(): Boolean = SecureRandom().nextFloat() <= probability

        override fun toString(): String =
            "Random(" +
                "probability=$probability)"
    }

    /**
     * Samples within periods of [periodDurationMillis]. The first period starts [timeOffsetMillis]
     * after creation and periods start [timeOffsetMillis] + [periodDurationMillis] apart.
     * At the start of each period the remaining count is reset to [sampleCountSize]
     * and the probability to [periodProbability].
     */
    data class RandomTimeBasedSampling(
        val timeOffsetMillis: Long,
        val periodDurationMillis: Long,
        val periodProbability: Float,
        val sampleCountSize: Int,
    ) : SamplingStrategy(4) {
        /**
         * firstWindow is the start of the first period. lastSampledPeriod starts equal to it, so
         * the first call inside that period is not treated as a period change.
         */
        private var firstWindow = TimeProvider.instance.currentTime() + timeOffsetMillis
        private var sampleCountRemaining: Int = sampleCountSize
        private var lastSampledPeriod = firstWindow
        private var lastProbability = periodProbability

        // start of the period that contains [now]
        fun getCurrentPeriod(now: Long): Long {
            // Periods repeat every offset plus duration. For example, with offset 1000, duration
            // 4000 and firstWindow 11000, now 17000 gives 5000 * (6000 / 5000) + 11000 = 16000.
            val periodLength = periodDurationMillis + timeOffsetMillis
            return periodLength * ((now - firstWindow) / periodLength) + firstWindow
        }

        /**
         * Both ends are inclusive. With the example above the active span is 16000..20000, and a
         * time such as 20500 falls in the gap before the next period starts at 21000.
         */
        fun isCurrentPeriod(period: Long) =
            System.currentTimeMillis().let { now ->
                now in (period..period + periodDurationMillis)
            }

        /**
         * shouldSample overwrites lastProbability with 1.0 on success and -1.0 on failure. Later
         * draws in the same period therefore repeat the first outcome until a new period restores
         * periodProbability.
         */
        fun tryAgain(): Boolean {
            val nextValue = SecureRandom().nextFloat()
            return nextValue <= lastProbability
        }

        fun decrement() {
            sampleCountRemaining--
        }

        override fun shouldSample(): Boolean {
            val now = System.currentTimeMillis()
            // Before the first period nothing is sampled and no state changes.
            if (now < firstWindow) {
                return false
            }
            // A later period resets the remaining count and the probability for that period.
            val currentPeriod = getCurrentPeriod(now)
            // if we changed period
            if (currentPeriod > lastSampledPeriod) {
                // reset to initial state for new period
                sampleCountRemaining = sampleCountSize
                lastSampledPeriod = currentPeriod
                lastProbability = periodProbability
            }
            lastProbability = if (tryAgain()) 1.0f else -1.0f
            // All three must hold: now lies inside the period's active span, the remaining count
            // is above zero (lowered only by decrement), and the draw succeeded.
            return isCurrentPeriod(currentPeriod) && sampleCountRemaining > 0 && lastProbability == 1.0f
        }

        override fun toString(): String =
            "RandomTimeBased(" +
                "periodTimeOffsetMillis=$timeOffsetMillis, " +
                "periodDurationMillis=$periodDurationMillis, " +
                "periodProbability=$periodProbability, " +
                "sampleCountSize=$sampleCountSize)"
    }

    /**
     * Samples while the remaining [count] is positive.
     */
    data class BurstCountSampling(var count: Int) :
        SamplingStrategy(5) {
        /**
         * count falls only when decrement is called, so a caller that never decrements gets
         * samples indefinitely. A count of zero or less stops sampling.
         */
        override fun shouldSample(): Boolean = count > 0
        fun decrement() {
            count--
        }

        override fun toString(): String = "BurstCount(sampleCountSize=$count)"
    }

    /**
     * Samples until [duration] milliseconds have passed since creation.
     */
    data class BurstTimeSampling(var duration: Long) :
        SamplingStrategy(6) {
        private val endTime: Long

        /**
         * endTime is fixed here, so later changes to duration do not move it. A copy() made from
         * the data class reruns init and starts a new window from its own creation time.
         */
        init {
            val startTime = TimeProvider.instance.currentTime()
            endTime = startTime + duration
        }

        override fun shouldSample(): Boolean {
            // allow execution if interval duration not complete
            val currentTime = System.currentTimeMillis()
            return currentTime <= endTime
        }

        override fun toString(): String = "BurstTime(durationMillis=$duration)"
    }

    data class BufferedSampling(
        val probability: Float,
    ) : SamplingStrategy(7) {
        /**
         * Draws exactly as RandomSampling does; only the type tag 7 and the toString text differ.
         */
        override fun shouldSample(): Boolean = SecureRandom().nextFloat() <= probability

        override fun toString(): String = "Buffered(probability=$probability)"
    }

    open fun shouldSample(): Boolean = false

    companion object {

        /**
         * Returns null for any type outside 1..7. Each number matches the one passed to that
         * subclass's constructor.
         */
        fun getStrategyKClass(type: Int): KClass<out SamplingStrategy>? {
            return when (type) {
                1 -> Never::class
                2 -> Always::class
                3 -> RandomSampling::class
                4 -> RandomTimeBasedSampling::class
                5 -> BurstCountSampling::class
                6 -> BurstTimeSampling::class
                7 -> BufferedSampling::class
                else -> null
            }
        }
    }
}
