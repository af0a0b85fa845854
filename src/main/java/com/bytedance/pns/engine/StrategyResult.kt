/*
 * Holds one strategy evaluation's outcome in mutable, nullable fields, and derives from the action
 * list whether any action hit and which distinct names appeared.
 */
package com.bytedance.pns.engine

data class StrategyResult(
        var graphPath: String? = null,
        var executeNodeCount: Long? = 0,
        var sampleRate:  Double? = null,
        var strategyId: String? = null,
        var strategyName: String? = null,
        var actions: List<Action>? = null,
        var errorMsg: String? = null,
) {
    val isHitAction: Boolean
        get() {
            // A null action list counts as no hit, the same as an empty one.
            return !(actions?.isEmpty() ?: true)
        }

    val actionNames: Set<String>
        get() {
            // Actions with null names are skipped, and duplicate names collapse into one entry.
            val names = mutableSetOf<String>()
            actions?.forEach {
                if (it.name != null) {
                    val name = it.name!!
                    names.add(name)
                }
            }
            return names
        }
}
