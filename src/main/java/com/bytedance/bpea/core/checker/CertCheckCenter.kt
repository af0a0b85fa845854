/*
 * Runs a certificate check for a CertContext. check first runs the checker pipeline registered for
 * the context, then runs the caller's action, either directly or through a policy decision request
 * when a provider is available. Every stage goes through runWithEvent, which creates an Event,
 * records its status, message and stack, ends its timer and sends it in a finally block. A
 * BPEAException from a checker, from an ERROR abnormal action or from a failed policy request
 * reaches the caller. Other throwables raised during the pipeline become a result with code -1.
 * The object's initializer runs the lazy-init service on first access.
 */
package com.bytedance.bpea.core.checker

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.BPEALogUtil
import com.bytedance.bpea.basics.CertChecker
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.CheckResult
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.basics.addCertConfig
import com.bytedance.bpea.basics.getCertConfig
import com.bytedance.bpea.basics.getExtraInfo
import com.bytedance.bpea.basics.getDataflowID
import com.bytedance.bpea.core.BPEAManager
import com.bytedance.bpea.core.IBPEALazyInit
import com.bytedance.bpea.core.abnormal.AbnormalCertHandlerCenter
import com.bytedance.bpea.core.abnormal.AbnormalHandleAction
import com.bytedance.bpea.core.checker.sandbox.SandboxManager
import com.bytedance.bpea.core.event.Event
import com.bytedance.bpea.core.event.EventCenter
import com.bytedance.bpea.core.event.EventLevel
import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * 鉴权检查中心
 */
object CertCheckCenter {
    const val TAG = "CertCheckCenter"

    const val MAIN_CHECK_NAME = "MainCheck"

    const val INNER_ERROR_NAME = "InnerError"

    const val PDP_CHECK_NAME = "PDPCheck"

    const val COMMON_INNER_ERROR_CODE = -1

    const val PDP_CHECK_FAIL_CODE = -3001

    /**
     * Runs once, when the object is first accessed, so the lazy-init service, if registered, is
     * initialised before the first check runs.
     */
    init {
        val bpeaLazyInit =
            ServiceManager.get().getService(IBPEALazyInit::class.java)
        if (bpeaLazyInit == null) {
            BPEALogUtil.d("IBPEALazyInit service is null")
        } else {
            bpeaLazyInit.lazyInit()
            BPEALogUtil.d("finish lazy init")
        }
    }


    /**
     * 同步检查
     */
    fun check(context: CertContext, action: ((CheckResult) -> Any?)?): CheckResult {
        // The MainCheck event covers both the pipeline and the action; its time anchor is ended
        // right after the pipeline, and runWithEvent calls end() again in its finally block.
        return runWithEvent(context, MAIN_CHECK_NAME, null) {
            val checkResult = doPipelineCheck(context)
            //检验步骤已经结束
            it.timeAnchor.end()
            val actionData = executeAction(context, checkResult, action)
            checkResult.actionData = actionData
            // Status and message come from the pipeline result, not the action; if the action
            // throws, these lines are skipped and the exception propagates.
            it.status = checkResult.code
            it.msg = checkResult.msg
            checkResult
        }
    }

    /**
     * 检查中心
     *
     * @param context [CertContext]
     * @return [CheckResult]
     */
    private fun doPipelineCheck(context: CertContext): CheckResult {
        try {
            val startTime = System.nanoTime()
            //获取检查链
            val checkerList = PipelineStrategyManager.getPipeline(context)
            if (BPEAManager.isDebug()) {
                val stopTime = System.nanoTime() - startTime
                BPEALogUtil.d(TAG, "getCheckListCostTime:" + stopTime.toFloat() / 1e3f + "us")
            }

            // This fresh result only gathers each checker's cert config; the individual checkers'
            // codes and messages are never copied into it.
            val checkResult = CheckResult()
            // When neither the fine-grained nor the domain-only space has a pipeline, the default
            // result is returned and nothing is checked.
            if(checkerList == null) {
                BPEALogUtil.w(TAG, "checkerList is empty,skip.")
                return checkResult
            }

            if (BPEAManager.isDebug()) {
                BPEALogUtil.d(TAG, "checkerList is ${checkerList.contentToString()}")
            }

            //挨个检查
            for (checker in checkerList) {
                // Checkers run in registration order; an intercepting checker stops the rest, but
                // its config is merged before the loop breaks.
                val result = executeCheck(context, checker)
                result.getCertConfig()?.let {
                    checkResult.addCertConfig(it)
                }
                // 有一个检查被拦截 则跳出
                if (result.intercept) {
                    if (BPEAManager.isDebug()) {
                        BPEALogUtil.d("the check is intercepted")
                    }
                    break
                }
            }

            if (BPEAManager.isDebug()) {
                BPEALogUtil.d(TAG, "checkResult=$checkResult")
            }
            return checkResult
        } catch (e: BPEAException) {
            // A BPEAException from a checker has already been marked ERROR on that checker's event
            // by runWithEvent, so here it is only rethrown.
            if (BPEAManager.isDebug()) {
                e.printStackTrace()
            }
            //各种错误需要抛到外面给业务
            throw e
        } catch (t: Throwable) {
            if (BPEAManager.isDebug()) {
                t.printStackTrace()
            }
            // executeCheck converts a checker's own non-BPEA throwables, so those reaching here
            // come from pipeline lookup, logging or config merging; they are reported as a
            // separate WARN event with code -1.
            val event = Event.obtain(context, INNER_ERROR_NAME).apply {
                eventLevel = EventLevel.WARN
                status = COMMON_INNER_ERROR_CODE
                msg = "inner error:${t.localizedMessage}"
                stack = t
            }
            //发下去
            EventCenter.sendEvent(event)
            //如果是内部错误就不抛到外面给业务了，返回内部错误码
            return CheckResult(COMMON_INNER_ERROR_CODE, event.msg ?: t.localizedMessage.orEmpty())
        }
    }

    /**
     * 执行检查
     *
     * @param certContext [CertContext]
     * @param certChecker [CertChecker]
     * @return [CheckResult]
     */
    private fun executeCheck(
        certContext: CertContext,
        certChecker: CertChecker
    ): CheckResult {
        // Each checker gets its own event named after it; innerThrowableHandler turns throwables
        // other than BPEAException into a -1 result instead of letting them propagate.
        return runWithEvent(certContext, certChecker.name(), innerThrowableHandler) {
            val result = certChecker.check(certContext)

            //设置日志格式
            it.extraMap = result.getExtraInfo()
            //如果有结果码 则替换
            if (result.code != 0) {
                // A non-zero code is mapped to an action looked up by context, checker name and
                // code; a missing mapping is treated as WARNING.
                if (result.needAbnormalHandler) {
                    val action = AbnormalCertHandlerCenter.getAction(certContext, certChecker.name(), result.code)
                    if (BPEAManager.isDebug()) {
                        BPEALogUtil.d(
                            MAIN_CHECK_NAME,
                            "checkerName: ${certChecker.name()} resultCode:${result.code} >>>>>> " +
                                    "handler action is :$action"
                        )
                    }
                    //默认告警
                    when (action ?: kotlin.run {
                        BPEALogUtil.d(MAIN_CHECK_NAME,
                                "handler action is null, warn by default")
                        AbnormalHandleAction.WARNING
                    }) {
                        // IGNORE clears code and message, so the pipeline sees this checker as
                        // successful and the event is only INFO.
                        AbnormalHandleAction.IGNORE -> {
                            it.eventLevel = EventLevel.INFO
                            result.code = 0
                            result.msg = ""
                        }
                        AbnormalHandleAction.WARNING -> {
                            it.eventLevel = EventLevel.WARN
                            // A new Throwable captures the current call stack for the warning
                            // event; nothing is thrown.
                            it.stack = Throwable()
                        }
                        AbnormalHandleAction.ERROR -> {
                            // Thrown here, runWithEvent marks this checker's event ERROR and
                            // doPipelineCheck rethrows it, aborting the whole check.
                            throw BPEAException(result.code, result.msg)
                        }
                    }
                } else {
                    if (BPEAManager.isDebug()) {
                        BPEALogUtil.d(
                            MAIN_CHECK_NAME,
                            "checkerName: ${certChecker.name()} resultCode:${result.code} >>>>>> " +
                                    "needAbnormalHandler is false , warn by default"
                        )
                    }
                    //默认告警
                    it.eventLevel = EventLevel.WARN
                    it.stack = Throwable()
                }
            }

            //此处内部错误码已经处理
            it.status = result.code
            it.msg = result.msg
            result
        }
    }
    /**
     * Used only for checker events: sets WARN and code -1, and builds the message from the
     * throwable, e.g. a NullPointerException without a message gives "inner error:null".
     */
    private val innerThrowableHandler: (Throwable, Event) -> CheckResult = { throwable, event ->
        event.eventLevel = EventLevel.WARN
        event.status = COMMON_INNER_ERROR_CODE
        event.msg = "inner error:${throwable.localizedMessage}"
        event.stack = throwable
        CheckResult(COMMON_INNER_ERROR_CODE, event.msg ?: throwable.localizedMessage.orEmpty())
    }


    /**
     * With no action, the policy request still runs with a null callback, so sandbox and policy
     * checks happen even when there is nothing to execute.
     */
    private fun executeAction(
        certContext: CertContext,
        checkResult: CheckResult,
        action: ((CheckResult) -> Any?)?
    ): Any? {
        return if (action != null) {
            requestPDP(certContext) { action.invoke(checkResult) }
        } else {
            requestPDP(certContext, null)
        }
    }


    private fun requestPDP(context: CertContext, result: (() -> Any?)?): Any? {
        //申请Ruler中的API判断策略
        val policyDecision = BPEAManager.getPolicyDecision()
        // Without a policy decision provider, the sandbox is checked here, the action runs
        // directly and no PDPCheck event is sent.
        if (policyDecision == null) {
            if (BPEAManager.isDebug()) {
                BPEALogUtil.w("CorePowerProvider>> policyDecision is null , direct execute action")
            }
            //这里再检查一次沙箱
            SandboxManager.check(context)
            //没有policyDecision就直接执行action
            return result?.invoke()
        } else {
            if (BPEAManager.isDebug()) {
                BPEALogUtil.d("CorePowerProvider>> request PDP to decide")
            }
            // The action is handed to the policy request, and the value returned to the caller is
            // the policy result's actionData.
            return runWithEvent(context, PDP_CHECK_NAME, null) {
                val params = convertToStrategyParams(context)
                //向PDP请求决策
                val policyResult = policyDecision.request(
                    params,
                    "bpea",
                    context.apiId,
                    null,
                    SandboxManager.getPDPCallback(context),
                    result
                )

                if (BPEAManager.isDebug()) {
                    BPEALogUtil.d("policyDecision result>>$policyResult")
                }
                // Any non-zero policy code fails with -3001, e.g. code 2 and msg "deny" give "pdp
                // request fail:2 >> deny"; the rule input and result are attached to the event
                // first.
                if (policyResult.code != 0) {
                    //额外上传日志
                    addRulerExtraUploadInfo(it, params, policyResult.rulerResult)
                    //非0均为pdp请求失败
                    throw BPEAException(
                        PDP_CHECK_FAIL_CODE, "pdp request fail:" + policyResult.code + " >> " + policyResult.msg
                    )
                }
                //确保SandBox已被执行
                SandboxManager.checkSandboxExecuted(context)
                policyResult.actionData
            }
        }
    }

    /**
     * 转换为PDP需要的策略需要的字段
     */
    private fun convertToStrategyParams(context: CertContext): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
        // Missing cert, token or data types are stored as null values rather than left out.
        put("cert_token", context.cert?.certToken())
        put("dfid", context.cert?.getDataflowID())
        put("entry_token", context.entryToken)
        put("api_id", context.apiId)
        put("entry_datatypes", context.entryDataTypes?.toList())
        // Only the BPEA_ENTRY type counts as a wrapper entry; a null or any other category is
        // reported as SDK.
        if (context.entryCategory != null && context.entryCategory == EntryCategory.BPEA_ENTRY.type) {
            put("entry_category", "Wrapper")
        } else {
            put("entry_category", "SDK")
        }

        put("sdk_name", context.getExtraInfo("sdkName"))
        put("method_name", context.getExtraInfo("methodName"))
        // Custom info keys are prefixed, e.g. "scene" becomes "ruler_bpea_scene", so they cannot
        // overwrite the fixed keys above.
        context.cert?.customInfo()?.let { it ->

            for ((k, v) in it) {
                put("ruler_bpea_${k}", v)
            }
        }
    }

    /**
     * 增加额外日志
     */
    private fun addRulerExtraUploadInfo(
        event: Event,
        inputParams: Map<String, Any?>,
        rulerResult: StrategyExecuteResult?
    ) {
        val extraInfo = mutableMapOf<String, Any?>().apply {
            put("bpea_ruler_input", inputParams)
            put("bpea_ruler_error_code", rulerResult?.code)
            put("bpea_ruler_error_msg", rulerResult?.msg)
            put("bpea_ruler_result", rulerResult)
        }


        // Merging keeps entries set earlier, such as a checker's extra info, and overwrites only
        // same-named keys; with no map yet, the new one is used.
        if (event.extraMap != null) {
            event.extraMap?.putAll(extraInfo)
        } else {
            event.extraMap = extraInfo
        }
    }


    /**
     * run with event.
     *
     * @param context [CertContext]
     * @param eventType the sub event type
     * @param otherThrowableHandler handles throwables other than [BPEAException], rethrow if null
     * @param block [Event] => Result
     * @return [T]
     */
    fun <T> runWithEvent(
        context: CertContext,
        eventType: String,
        otherThrowableHandler: ((Throwable, Event) -> T)?,
        block: (Event) -> T
    ): T {
        // The event is obtained before the try so the finally block can always end its timer and
        // send it exactly once, whatever the outcome.
        val event = Event.obtain(context, eventType)
        try {

            return block.invoke(event)
        } catch (e: BPEAException) {
            if (BPEAManager.isDebug()) {
                e.printStackTrace()
            }
            // A BPEAException is always recorded as ERROR with its own code and message and
            // rethrown, even when a handler is given.
            event.eventLevel = EventLevel.ERROR
            event.status = e.errorCode
            event.msg = e.errorMsg
            event.stack = e
            throw e
        } catch (e: Throwable) {
            // Only throwables other than BPEAException reach the handler; without one they are
            // rethrown unchanged.
            if(otherThrowableHandler == null) {
                throw e
            } else {
                return otherThrowableHandler.invoke(e,event)
            }
        } finally {
            event.timeAnchor.end()
            EventCenter.sendEvent(event)
        }
    }
}
