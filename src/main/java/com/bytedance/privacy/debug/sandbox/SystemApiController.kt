/*
 * Hooks SandboxReportUtils.reportSystemApiBlockEvent so that each reported system API check is
 * also stored as a SYSTEM_API record after the original report runs.
 */
package com.bytedance.privacy.debug.sandbox

import me.ele.lancet.base.Origin
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

object SystemApiController {
    @Insert(value = "reportSystemApiBlockEvent", mayCreateSuper = false)
    @TargetClass(value = "com.bytedance.privacy.sandbox.report.SandboxReportUtils", scope = Scope.ALL_SELF)
    fun reportSystemApiBlockEvent(
        dfid: String, isIntercept: Boolean, className: String,
        methodName: String, schemaVersion: String,
        sandboxVersion: String, code: String
    ) {
        Origin.callVoid()

        val record = DfidCheckRecord(
            dfid = dfid,
            channel = RecordChannel.SYSTEM_API,
            status = if (isIntercept) {
                // Intercepted calls count as failures; all others are kept as successes.
                RecordStatus.CHECK_FAILED
            } else {
                RecordStatus.CHECK_SUCCESS
            },
            statusCode = code.toInt(),
            content = linkedMapOf(
                "className" to className,
                "methodName" to methodName,
                "schemaVersion" to schemaVersion,
                "sandboxVersion" to sandboxVersion,
                "code" to code,
            )
        )

        // Stored for both outcomes, unlike network events, which are kept only when blocked.
        SandboxController.addDFIDCheckRecord(record)
    }
}
