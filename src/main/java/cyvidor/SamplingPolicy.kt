/*
 * Closed set of sampling policies, each tagged with a lowercase name string. Sample carries a size
 * and Timed carries a duration; Once, Always and Never are singletons.
 */
package cyvidor

sealed class SamplingPolicy(val name: String) {
    data class Sample(val size: Int) : SamplingPolicy(SAMPLE)
    data class Timed(val duration: Long) : SamplingPolicy(TIMED)
    object Once : SamplingPolicy(ONCE)
    object Always : SamplingPolicy(ALWAYS)
    object Never : SamplingPolicy(NEVER)

    companion object {
        private const val NEVER = "never"
        private const val ALWAYS = "always"
        private const val ONCE = "once"
        private const val SAMPLE = "sample"
        private const val TIMED = "timed"
    }
}
