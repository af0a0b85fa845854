/*
 * Result of one validation: error message, statistics, trigger id and strategy results, all
 * nullable.
 */
package com.bytedance.pns.engine

data class ExecuteResult(
    var errorMsg: String? = null,
    var statistics: DecisionStatistics? = null,
    var triggerId: String? = null,
    var results: List<StrategyResult>? = null,
)
