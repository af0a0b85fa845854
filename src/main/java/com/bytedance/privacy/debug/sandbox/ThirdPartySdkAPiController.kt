/*
 * Hooks the sandbox report method so that, after the original reporting body runs, each
 * third-party SDK API block event is also stored as a DFID check record through SandboxController.
 */
package com.bytedance.privacy.debug.sandbox

import me.ele.lancet.base.Origin
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

object ThirdPartySdkAPiController {

    /**
     * 插入到上报方法中：先执行原上报逻辑，再记录一条 DFID 检查记录
     */
    @Insert("reportThirdPartySdkApiBlockEvent")
    @TargetClass(scope = Scope.ALL_SELF, value = "com.bytedance.privacy.sandbox.report.SandboxReportUtils")
    fun reportThirdPartySdkApiBlockEvent(dfid: String, isIntercept: Boolean,
                                         sdkName: String, methodName: String,
                                         schemaVersion: String, sandboxVersion: String,
                                         code:String
    ) {
        // Runs the original body first, so a record is added only if that body returns normally.
        Origin.callVoid()
        // code must parse as a decimal integer, e.g. "403" gives 403, while "abc" throws
        // NumberFormatException and adds no record; intercepted calls count as failed checks.
        SandboxController.addDFIDCheckRecord(DfidCheckRecord(
            dfid,
            RecordChannel.THIRD_PARTY_SDK_API,
            if (isIntercept) RecordStatus.CHECK_FAILED else RecordStatus.CHECK_SUCCESS,
            code.toInt(),
            linkedMapOf(
                "sdkName" to sdkName,
                "methodName" to methodName,
                "schemaVersion" to schemaVersion,
                "sandboxVersion" to sandboxVersion,
                "code" to code
            )
        ))
    }
}
