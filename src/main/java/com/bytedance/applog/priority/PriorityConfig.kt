/*
 * Holds the priority event settings, including the callback and the factory that supplies
 * per-event metadata.
 */
package com.bytedance.applog.priority

data class PriorityConfig (
    val appId: String,
    val defaultReportUrl: String,
    val logEnabled: Boolean,
    val eventUidEnabled: Boolean,
    val encryptable: Boolean,
    val priorityCallback: PriorityCallback,

    val eventMetaFactory: PriorityEventMetaFactory,
) {
    /**
     * Leaves out priorityCallback and eventMetaFactory, so only the plain settings are printed.
     */
    override fun toString(): String {
        return "PriorityConfig(appId='$appId', defaultReportUrl='$defaultReportUrl', logEnabled=$logEnabled, eventUidEnabled=$eventUidEnabled, encryptable=$encryptable)"
    }
}
