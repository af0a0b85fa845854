/*
 * Holds the field keys used in event reports and the string values that getReportJSONValue writes
 * for null, true and false.
 */
package com.bytedance.pumbaa.core.event.report

import kotlin.DeprecationLevel

object ReportConstants {
    const val FIELD_REPORT_CATEGORY = "report_category" //上报类型
    /**
     * At ERROR level, any use of this constant fails to compile.
     */
    @Deprecated("Use report_category or strategy_id instead", level = DeprecationLevel.ERROR)
    const val FIELD_REPORT_REASON = "report_reason" //原因
    const val FIELD_REPORT_SAMPLE = "report_sample"
    const val FIELD_TRIGGER_BIZ = "trigger_biz" //事件对应的scene
    const val FIELD_TRIGGER_ID = "trigger_id"
    const val FIELD_CONST_POOL_VERSION = "const_pool_version"
    const val FIELD_STRATEGY_ID = "strategy_id"
    const val FIELD_STRATEGY_VERSION = "strategy_version"
    const val FIELD_SDK_VERSION = "sdk_version"

    /**
     * These are strings, so reports carry "1" and "0" rather than JSON booleans.
     */
    const val VALUE_PNS_NULL = "pns-null"
    const val VALUE_PNS_TRUE = "1"
    const val VALUE_PNS_FALSE = "0"
}
