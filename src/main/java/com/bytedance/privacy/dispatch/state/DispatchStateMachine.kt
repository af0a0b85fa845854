/*
 * Decides whether requests are in the ROW or USTTP state by resolving each configured dispatch
 * domain through TTNetInit.ttUrlDispatchV2 and classifying the final hosts. init restores the
 * persisted state and registers a network-init callback. That callback sets ttnetInitSuccess and
 * runs decideDispatchState on an IO coroutine, but a decision only goes ahead once tncInitSuccess
 * is also true. Each decision can persist a boot/normal flag, the latest etag and the new state
 * through DispatchStateCache. It notifies DispatchManager.dispatchObservers on a ROW/USTTP flip
 * and reports the outcome through DispatchReportUtils. Rounds where every domain fails, or where
 * both kinds of domain come back, can retry once through isRetryEnable, which is shared across
 * calls.
 */
package com.bytedance.privacy.dispatch.state

import com.bytedance.frameworks.baselib.network.TTNetInitMetrics
import com.bytedance.frameworks.baselib.network.http.cronet.impl.TTDispatchResult
import com.bytedance.privacy.basics.takeIfNotEmpty
import com.bytedance.privacy.basics.takeIfNotNullOrEmpty
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.state.BootStateEnum
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.api.state.IDispatchStateMachine
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import com.bytedance.privacy.region.RegionManager
import com.bytedance.ttnet.TTNetInit
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 基于请求连通性、域名收敛、彻底按地区切换域名
 */
class DispatchStateMachine : IDispatchStateMachine {
    private val TAG = "Dispatch_LOG-"

    // TTNet初始化成功
    internal var ttnetInitSuccess = AtomicBoolean(false)

    // Tnc初始化成功
    internal var tncInitSuccess = AtomicBoolean(false)

    /**
     * Gates the single retry that decideDispatchState makes after an all-error round or a mixed
     * ROW/USTTP round. This class only ever sets it to false, so once one retry has been used, no
     * later decision in this instance retries.
     */
    internal var isRetryEnable = AtomicBoolean(true)

    /**
     * Holds the final URLs of the domains that resolved without error in the latest decision, each
     * followed by ", ". It is rebuilt at the start of every decideDispatchState call and sent as
     * originalDomains in every report.
     */
    internal var tncTargetDomains = StringBuilder()

    /**
     * In-memory state returned by getDispatchStateEnum. It is ROW until init loads the persisted
     * value, and it is overwritten only when a decision lands on all-USTTP or all-non-USTTP.
     */
    private var currentDispatchStateEnum: DispatchStateEnum = DispatchStateEnum.ROW

    override fun getDispatchStateEnum(): DispatchStateEnum {
        return currentDispatchStateEnum
    }

    /**
     * Call this before relying on getDispatchStateEnum so the field reflects the persisted state;
     * the decision itself waits until the network layer reports that it has initialised.
     */
    fun init() {
        currentDispatchStateEnum = DispatchStateCache.getDispatchStateEnumSp()
        DispatchManager.config?.log?.d(
            TAG, "DispatchStateMachine init " +
                    "currentDispatchStateEnum = $currentDispatchStateEnum, " +
                    "currentTncEtag = ${DispatchStateCache.currentTncEtag}, lastTncEtag = ${DispatchStateCache.lastTncEtag}"
        )

        // The callback moves to Dispatchers.IO because decideDispatchState blocks on network
        // dispatch calls, up to two 10 s attempts per domain, while holding this object's lock.
        TTNetInitMetrics.setTTNetInitSuccessCallback {
            GlobalScope.launch(Dispatchers.IO) {
                DispatchManager.config?.log?.d(TAG, "DispatchStateMachine TTNetInitMetrics.setTTNetInitSuccessCallback")
                ttnetInitSuccess.set(true)

                // TTNet初始化结束后直接进行域名收敛并决策当前的状态
                decideDispatchState()
            }
        }
    }

    /**
     * 决定当前的请求在哪个Cell中
     * 1、收敛完成后根据收敛的结果判定联通区
     * 2、如果联通区改变，需要触发流量切换或降级逻辑
     */
    @Synchronized
    override fun decideDispatchState() {
        val decideStartTime = System.currentTimeMillis()
        DispatchManager.config?.log?.d(
            TAG,
            "DispatchStateMachine decideDispatchState ttnetInitSuccess = ${ttnetInitSuccess.get()}, " +
                    "tncInitSuccess = ${tncInitSuccess.get()}, isUSTTPRegion = ${RegionManager.isUSTTPRegion()}"
        )
        // Both init flags are required. A call that arrives before the later of the two is set
        // does nothing, so another call has to follow once both are true.
        if (!ttnetInitSuccess.get() || !tncInitSuccess.get()) {
            DispatchManager.config?.log?.e(TAG, "DispatchStateMachine decideDispatchState return")
            return
        }

        // The previous state is read from the persisted cache, not the field. It drives the change
        // notification and is sent as lastDispatchMode in every report of this round.
        val lastDispatchState = DispatchStateCache.getDispatchStateEnumSp()
        // 域名收敛中异常的数量
        var errorCount = 0
        // 域名收敛后都是USTTP的域名
        var allIsTTP = true
        // 域名收敛后都不是USTTP的域名
        var allNoTTP = true
        // 域名收敛后的etag
        var tncEtag = ""

        val dispatchDomains = DispatchManager.config?.dispatchSettingsModel?.dispatchModelGetter?.invoke()?.dispatchDomains
        // A missing config or domain list gives domainSize 0, and errorCount also stays 0. The
        // round therefore falls into the all-error branch below without making any dispatch call.
        val domainSize = dispatchDomains?.size ?: 0
        DispatchManager.config?.log?.d(TAG, "DispatchStateMachine TTNet/TncInitSuccess，domainSize = $domainSize")
        // A fresh builder per call means a recursive retry reports only its own domains.
        tncTargetDomains = StringBuilder()

        // 域名收敛后都是boot的域名
        var allBoot = true
        // 域名收敛后都不是boot的域名
        var allNoBoot = true
        // 域名收敛后都是异常的域名
        var allException = true

        // Each domain ends on exactly one path: the success path with no errorMsg, the errorMsg
        // path, or a catch block. The last two each add one to errorCount.
        dispatchDomains?.run {
            forEach {
                val domainStartTime = System.currentTimeMillis()
                try {
                    var errorMsg: String? = null
                    DispatchManager.config?.log?.d(TAG, "DispatchStateMachine decideDispatchState ttUrlDispatchV2 before originalUrl = $it")
                    // 同步阻塞，timeout为10s，失败时再重试一次
                    var urlDispatchResult: TTDispatchResult = TTNetInit.ttUrlDispatchV2(it, 10000)
                    // If the first attempt is not SUCCESS, a second attempt is made at once, and
                    // only its result is classified.
                    if (urlDispatchResult.getDispatchState() != TTDispatchResult.DispatchState.SUCCESS) {
                        urlDispatchResult = TTNetInit.ttUrlDispatchV2(it, 10000)
                    }
                    DispatchManager.config?.log?.d(TAG, "DispatchStateMachine decideDispatchState ttUrlDispatchV2 after finalUrl = ${urlDispatchResult.finalUrl}")
                    when {
                        // The order of these cases matters. A failed dispatch is the only case
                        // that leaves allException untouched, so allException stays true only if
                        // every domain failed here or threw.
                        urlDispatchResult.dispatchState != TTDispatchResult.DispatchState.SUCCESS -> {
                            errorMsg = "decideDispatchState exception = ${urlDispatchResult.getDispatchState()}"
                        }
                        urlDispatchResult.originalUrl.isNullOrEmpty() -> {
                            errorMsg = "decideDispatchState originalUrl is empty"
                            allException = false and allException
                        }
                        urlDispatchResult.finalUrl.isNullOrEmpty() -> {
                            errorMsg = "decideDispatchState finalUrl is empty"
                            allException = false and allException
                        }
                        // The host is unchanged by dispatch. This counts as an error only when the
                        // config flag is explicitly false; a null config counts as no error. The
                        // host feeds the boot flags either way. URL parsing here can throw
                        // MalformedURLException, which is caught below.
                        URL(urlDispatchResult.originalUrl).host == URL(urlDispatchResult.finalUrl).host -> {
                            if (DispatchManager.config?.isROWOriginalFinalHostEquals == false) {
                                errorMsg = "decideDispatchState domain unchanged, finalHost = ${URL(urlDispatchResult.finalUrl).host}, originalHost = ${URL(urlDispatchResult.originalUrl).host}"
                            }
                            DispatchManager.config?.log?.d(TAG, "DispatchStateMachine isROWOriginalFinalHostEquals ${DispatchManager.config?.isROWOriginalFinalHostEquals}, after errorMsg = $errorMsg")
                            val isBootHost = URL(urlDispatchResult.finalUrl).host.contains("-boot")
                            allBoot = isBootHost and allBoot
                            allNoBoot = (isBootHost.not()) and allNoBoot
                            allException = false and allException
                        }
                        // The host changed to one containing "-boot". It is recorded as boot but
                        // treated as an error, so its URL does not vote on USTTP. For example,
                        // three domains all redirected to boot hosts give errorCount 3 ==
                        // domainSize with allBoot true.
                        URL(urlDispatchResult.finalUrl).host.contains("-boot") -> {
                            errorMsg = "decideDispatchState dispatch to boot domain, finalHost = ${URL(urlDispatchResult.finalUrl).host}"
                            allBoot = true and allBoot
                            allNoBoot = false and allNoBoot
                            allException = false and allException
                        }
                        else -> {
                            // The host changed to a non-boot host, which is the normal successful
                            // case.
                            allBoot = false and allBoot
                            allNoBoot = true and allNoBoot
                            allException = false and allException
                        }
                    }
                    // On a successful domain, the latest non-empty etag wins, and the final URL
                    // votes on allIsTTP and allNoTTP.
                    if (errorMsg.isNullOrEmpty()) {
                        (urlDispatchResult.etag)?.takeIfNotNullOrEmpty()?.let { etag ->
                            tncEtag = etag
                        }
                        DispatchManager.config?.log?.d(TAG, "DispatchStateMachine decideDispatchState originalUrl = $it，targetUrl = ${urlDispatchResult.finalUrl}")
                        DispatchUtils.isTTPDomain(urlDispatchResult.finalUrl).run {
                            allIsTTP = this and allIsTTP
                            // 都不是TTP的域名
                            allNoTTP = (this.not()) and allNoTTP
                        }
                        tncTargetDomains.append(urlDispatchResult.finalUrl)
                        tncTargetDomains.append(", ")
                    } else {
                        DispatchManager.config?.log?.e(TAG, errorMsg)
                        ++errorCount
                        // The per-domain failure report keeps both modes at lastDispatchState
                        // because no decision exists yet. otherCount is the running error count,
                        // not the final one.
                        DispatchReportUtils.reportDispatchState(
                            originalDomains = "$tncTargetDomains",
                            lastDispatchMode = lastDispatchState,
                            currentDispatchMode = lastDispatchState,
                            success = false,
                            duration = System.currentTimeMillis() - domainStartTime,
                            isDecisionFail = true,
                            errorCode = 1,
                            otherCount = errorCount,
                            message = errorMsg,
                            etag = urlDispatchResult.etag
                        )
                    }
                } catch (e: MalformedURLException) {
                    // Thrown by URL(...) in the host comparisons. The domain counts as an error,
                    // and allException is left as it was.
                    val errorMsg = "decideDispatchState URL format exception = ${e.message}"
                    DispatchManager.config?.log?.e(TAG, errorMsg)
                    ++errorCount
                    DispatchReportUtils.reportDispatchState(
                        originalDomains = "$tncTargetDomains",
                        lastDispatchMode = lastDispatchState,
                        currentDispatchMode = lastDispatchState,
                        success = false,
                        duration = System.currentTimeMillis() - domainStartTime,
                        isDecisionFail = true,
                        errorCode = 1,
                        otherCount = errorCount,
                        message = errorMsg
                    )
                } catch (e: Exception) {
                    val errorMsg = "decideDispatchState exceptions = ${e.message}"
                    DispatchManager.config?.log?.e(TAG, errorMsg)
                    ++errorCount
                    DispatchReportUtils.reportDispatchState(
                        originalDomains = "$tncTargetDomains",
                        lastDispatchMode = lastDispatchState,
                        currentDispatchMode = lastDispatchState,
                        success = false,
                        duration = System.currentTimeMillis() - domainStartTime,
                        isDecisionFail = true,
                        errorCode = 1,
                        otherCount = errorCount,
                        message = errorMsg
                    )
                }
            }
        }
        // If no domain got past the dispatch call, allException is true and both flags become
        // false. In that case the else branch below only logs, and no boot flag is stored.
        allBoot = allBoot and (allException.not())
        allNoBoot = allNoBoot and (allException.not())
        // The boot state is written before the error check so that the isBootState test below sees
        // this round's result.
        if (allBoot) {
            // 到这里表示所有域名都返回的boot
            DispatchStateCache.setBootStateEnumSp(BootStateEnum.BOOT)
        } else if (allNoBoot) {
            DispatchStateCache.setBootStateEnumSp(BootStateEnum.NORMAL)
        } else {
            DispatchManager.config?.log?.e(TAG, "DispatchStateMachine bootStateEnum = ${DispatchStateCache.getBootStateEnum()}. Target domain name includes boot and Other domain names, no storage.")
        }
        // Every domain failed or was redirected to boot. The etag and dispatch state are left
        // untouched in this branch.
        if (errorCount == domainSize) {
            val errorMsg = "decideDispatchState All domains are error exceptions and returned. allException = $allException, " +
                    "allIsBoot = $allBoot, allNoBoot = $allNoBoot. decide_isRetry before isRetryEnable = ${isRetryEnable.get()}"
            DispatchManager.config?.log?.e(TAG, errorMsg)
            // 不处于boot状态，进行异常重试
            if (!DispatchStateCache.isBootState()) {
                // The first all-error round outside boot state reruns the whole decision
                // recursively. @Synchronized uses a reentrant lock, so the nested call proceeds on
                // the same thread. Later rounds like this only send a report with code 555.
                if (isRetryEnable.get()) {
                    isRetryEnable.set(false)
                    DispatchManager.config?.log?.e(TAG, "DispatchStateMachine all domains are exceptions, decide_isRetry into isRetryEnable = ${isRetryEnable.get()}")
                    decideDispatchState()
                } else {
                    DispatchReportUtils.reportDispatchState(
                        originalDomains = "$tncTargetDomains",
                        lastDispatchMode = lastDispatchState,
                        currentDispatchMode = currentDispatchStateEnum,
                        success = false,
                        duration = System.currentTimeMillis() - decideStartTime,
                        isDecisionFail = true,
                        errorCode = 555,
                        otherCount = errorCount,
                        message = errorMsg
                    )
                }
            }
        } else {
            // This branch is reached only when at least one domain took the success path, so
            // allIsTTP and allNoTTP cannot both still be true. For example, three domains with one
            // timing out and two resolving to TTP domains give USTTP.
            tncEtag.takeIfNotEmpty()?.let { etag ->
                DispatchStateCache.setCurrentTncEtagSp(etag)
            }
            if (allIsTTP) {
                currentDispatchStateEnum = DispatchStateEnum.USTTP
                DispatchStateCache.setDispatchStateEnumSp(currentDispatchStateEnum)
                DispatchManager.config?.log?.d(TAG, "DispatchStateMachine decideDispatchState allIsTTP currentDispatchStateEnum = $currentDispatchStateEnum")
            } else if (allNoTTP) {
                currentDispatchStateEnum = DispatchStateEnum.ROW
                DispatchStateCache.setDispatchStateEnumSp(currentDispatchStateEnum)
                DispatchManager.config?.log?.d(TAG, "DispatchStateMachine decideDispatchState allNoTTP currentDispatchStateEnum = $currentDispatchStateEnum")
            } else {
                // 目标域名同时包含ROW和TTP时不存储，可重试一次
                val errorMsg = "decideDispatchState target domains includes ROW and TTP domain, no storage. " +
                        "decide_isRetry before isRetryEnable = ${isRetryEnable.get()}"
                DispatchManager.config?.log?.e(TAG, errorMsg)
                // Mixed ROW/USTTP targets leave the state field and the persisted state unchanged.
                // The decision retries once; after that it reports with code 556.
                if (isRetryEnable.get()) {
                    isRetryEnable.set(false)
                    DispatchManager.config?.log?.e(
                        TAG,
                        "DispatchStateMachine domains includes ROW and TTP, decide_isRetry into isRetryEnable = ${isRetryEnable.get()}"
                    )
                    decideDispatchState()
                } else {
                    DispatchReportUtils.reportDispatchState(
                        originalDomains = "$tncTargetDomains",
                        lastDispatchMode = lastDispatchState,
                        currentDispatchMode = lastDispatchState,
                        success = false,
                        duration = System.currentTimeMillis() - decideStartTime,
                        isDecisionFail = true,
                        errorCode = 556,
                        otherCount = errorCount,
                        message = errorMsg
                    )
                }
                // Returning here means a mixed round neither notifies observers nor sends the
                // summary report, although the etag stored above stays saved.
                return
            }

            // Observers are notified only on a flip between ROW and USTTP, judged by the enum
            // values. An unchanged state or any other pair of values only logs.
            if (DispatchStateEnum.isROW(lastDispatchState.value)
                && DispatchStateEnum.isUSTTP(currentDispatchStateEnum.value)
            ) {
                DispatchManager.config?.log
                    ?.i(TAG, "DispatchStateMachine notify ROW_TO_USTTP：currentDispatchStateEnum = $currentDispatchStateEnum, lastDispatchStateEnum = $lastDispatchState")
                notifyDispatchStateChanged(currentDispatchStateEnum, lastDispatchState)
            } else if (DispatchStateEnum.isUSTTP(lastDispatchState.value)
                && DispatchStateEnum.isROW(currentDispatchStateEnum.value)
            ) {
                DispatchManager.config?.log
                    ?.i(TAG, "DispatchStateMachine notify USTTP_TO_ROW：currentDispatchStateEnum = $currentDispatchStateEnum, lastDispatchStateEnum = $lastDispatchState")
                notifyDispatchStateChanged(currentDispatchStateEnum, lastDispatchState)
            } else {
                DispatchManager.config?.log
                    ?.i(TAG, "DispatchStateMachine notify remains unchanged, currentDispatchStateEnum = $currentDispatchStateEnum, no cutFlow, no rollback")
            }

            // In this round summary, success means the state differs from the persisted one. An
            // unchanged decision is therefore reported with success false, but with errorCode 0
            // and isDecisionFail false.
            DispatchReportUtils.reportDispatchState(
                originalDomains = "$tncTargetDomains",
                lastDispatchMode = lastDispatchState,
                currentDispatchMode = currentDispatchStateEnum,
                success = lastDispatchState != currentDispatchStateEnum,
                duration = System.currentTimeMillis() - decideStartTime,
                isDecisionFail = false,
                errorCode = 0,
                otherCount = 0,
                message = ""
            )

            // The changed flag passed here uses the same comparison as the report's success field.
            printDispatchStateLog(
                allIsTTP,
                currentDispatchStateEnum,
                allNoTTP,
                "$tncTargetDomains",
                lastDispatchState,
                lastDispatchState != currentDispatchStateEnum,
                decideStartTime
            )
        }
    }

    /**
     * Observers are called with the new state first and the old state second, synchronously on the
     * deciding thread and while this object's lock is still held.
     */
    private fun notifyDispatchStateChanged(
        currentDispatchState: DispatchStateEnum,
        lastDispatchState: DispatchStateEnum
    ) {
        // Holding the collection's monitor keeps any code that changes the observers under the
        // same lock from doing so mid-iteration.
        synchronized(DispatchManager.dispatchObservers) {
            DispatchManager.dispatchObservers.forEach {
                DispatchManager.config?.log?.d(
                    TAG,
                    "DispatchStateMachine notifyDispatchStateChanged observer = $it, currentDispatchState = $currentDispatchState, lastDispatchState = $lastDispatchState"
                )
                // 切流
                it.onStateChanged(currentDispatchState, lastDispatchState)
            }
        }
    }

    /**
     * Only writes log lines, choosing one of three messages from the two flags, and changes no
     * state.
     */
    private fun printDispatchStateLog(
        allIsTTP: Boolean,
        currentDispatchState: DispatchStateEnum,
        allNoTTP: Boolean,
        targetDomain: String,
        lastDispatchState: DispatchStateEnum,
        hasChanged: Boolean,
        decideTimeCost: Long
    ) {
        if (allIsTTP) {
            DispatchManager.config?.log?.d(TAG, "DispatchStateMachine All domains is USTTP, currentDispatchState = $currentDispatchState")
        } else if (allNoTTP) {
            DispatchManager.config?.log?.d(TAG, "DispatchStateMachine All domains isn't USTTP, currentDispatchState = $currentDispatchState")
        } else {
            DispatchManager.config?.log?.d(
                TAG,
                "DispatchStateMachine Some domains is TTP, some isn't, currentDispatchState = $currentDispatchState"
            )
        }

        DispatchManager.config?.log?.i(
            TAG, "DispatchStateMachine result：currentDispatchState = $currentDispatchState, lastDispatchState = $lastDispatchState, hasChanged = $hasChanged"
        )

    }

}
