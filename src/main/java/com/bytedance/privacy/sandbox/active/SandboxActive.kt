/*
 * Decides whether the sandbox SDK behind TTKOrbu is enabled and activates it with a context built
 * from the current compliance region, user, device and settings. init picks a delegate from the
 * enable switch. Only when the switch is on does it register a region observer and run a cold-boot
 * activation. After that, region changes that alter the region string rerun the same synchronized
 * activation. The activation callback records whether the SDK reached "ENABLE", reports timings,
 * and notifies the observers held in SandboxManager.activeObservers.
 */
package com.bytedance.privacy.sandbox.active

import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.basics.isNotNullOrEmpty
import com.bytedance.privacy.region.RegionManager
import com.bytedance.privacy.region.api.IRegionObserver
import com.bytedance.privacy.region.api.UpdateTypeEnum
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.active.ISandboxActive
import com.bytedance.privacy.sandbox.api.active.OrbuUserAction
import com.bytedance.privacy.sandbox.report.SandboxReportUtils
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKOrbuContext
import com.jalnemex.core.api.ITTKOrbusActiveCallback
import com.jalnemex.core.impl.TTKDowngradeOrbuDelegate
import com.jalnemex.core.impl.TTPOrbuDelegate

import org.json.JSONObject

class SandboxActive : ISandboxActive {
    private val TAG = "Sandbox_LOG-SandboxActive"

    // 沙盒激活态
    private var isActivated = false

    // 沙盒(sdk)激活开始的时间戳
    private var activeBeginTime: Long = 0

    // 区域变化时重新激活所用的操作
    private var lastUserAction = OrbuUserAction.COLD_BOOT

    /**
     * Must run before any activation, because the delegate set here is what TTKOrbu uses. When the
     * switch is off, the downgrade delegate is installed and no observer or activation follows, so
     * isActivated stays false.
     */
    override fun init() {
        val isEnable = isInitEnable()
        if (!isEnable) {
            // 沙盒未打开，不初始化沙盒
            TTKOrbu.setDelegate(TTKDowngradeOrbuDelegate())
            SandboxManager.config?.log?.d(TAG, "SandboxActive enable state: $isEnable")
            return
        }
        TTKOrbu.setDelegate(TTPOrbuDelegate())
        // 注册区域变化的回调
        registerStoreRegionCallback()
        // 冷启动时激活沙盒
        activeOrInActiveSandbox(OrbuUserAction.COLD_BOOT, "AdapterInit")
    }

    /**
     * Set only from the activation callback, so it reads false until TTKOrbu reports back, and it
     * stays false when init takes the disabled path.
     */
    override fun isActivated() = isActivated

    /**
     * Synchronized so init and a region callback cannot build and submit two activations at once.
     * activeBeginTime is reset first so the reported total time includes the region lookup and
     * context building.
     */
    @Synchronized
    private fun activeOrInActiveSandbox(userAction: OrbuUserAction, refer: String = "") {
        activeBeginTime = System.currentTimeMillis()
        // 拿到合规区域的信息，为空则不处理
        val region = RegionManager.getCurrentRegion()
        // With no region string yet, nothing is sent; the region observer activates later, when
        // the region is first set.
        if (region.regionStr.isEmpty()) {
            return
        }
        SandboxManager.config?.log?.d(TAG, "SandboxActive activeOrInActiveSandbox region = $region")
        lastUserAction = OrbuUserAction.COLD_BOOT
        // 获取沙盒状态
        val orbuState = getSandboxState()
        // Any exception thrown while building the context or calling activeOrbu is caught here and
        // only logged, so init and the region callback never see it.
        val exception = runCatching {
            // A missing application returns from the whole method, not only from the lambda, so
            // neither activation nor the error log happens.
            val application = SandboxManager.config?.application ?: return
            // 获取业务参数设置
            val paramsSettings = JSONObject()
            // The experiment group is sent only when non-empty, and enableOlderVersion is added
            // only inside that branch, so without a group it is never sent, even when set.
            SandboxManager.config
                ?.sandboxSettingsModel
                ?.sandboxBlockConfig
                ?.invoke()
                ?.rulesExperimentGroup
                ?.takeIf { it.isNotNullOrEmpty() }
                ?.let { group ->
                    paramsSettings.put("sandbox_rules_experiment_group", group)
                    SandboxManager.config?.log?.d(TAG, "SandboxActive rulesExperimentGroup = $group")
                    SandboxManager.config
                        ?.sandboxSettingsModel
                        ?.sandboxBlockConfig
                        ?.invoke()
                        ?.olderRulesVersionEnable
                        ?.let { olderEnable ->
                            paramsSettings.put("enableOlderVersion", olderEnable)
                            SandboxManager.config?.log?.d(TAG, "SandboxActive enableOlderRulesVersion = $olderEnable")
                        }
                }
            // For example, updateSchemaImmediately true gives perfScore 45, while false or a null
            // config gives 35.
            val curPerfScore = if (SandboxManager.config?.updateSchemaImmediately == true) {
                45
            } else {
                35
            }
            paramsSettings.put("perfScore", curPerfScore)
            // The strategy falls back to 0 when the model config or its supplier is absent; userId
            // and deviceId may be null.
            val orbuContext = TTKOrbuContext(
                region.regionStr,
                SandboxManager.config?.userIdGetter?.getUserId(),
                SandboxManager.config?.deviceId?.invoke(),
                userAction.name,
                application,
                paramsSettings,
                JSONObject(),
                SandboxManager.config
                    ?.sandboxSettingsModel
                    ?.sandboxModelConfig
                    ?.invoke()
                    ?.strategy ?: 0
            )
            SandboxManager.config?.log?.d(
                TAG,
                "SandboxActive [sandbox init] refer = $refer, orbuState = $orbuState, orbuContext = $orbuContext"
            )
            // 调用沙盒初始化方法
            val sdkActiveBeginTime = System.currentTimeMillis()
            // The callback re-reads the SDK state instead of trusting orbuState, so a requested
            // "ENABLE" that the SDK does not reach leaves isActivated false.
            TTKOrbu.activeOrbu(orbuContext, orbuState, object : ITTKOrbusActiveCallback {
                override fun onActiveCallback(strategy: Int) {
                    isActivated =
                        TTKOrbu.getCurOrbuState() == "ENABLE"
                    // The first duration counts from activeBeginTime at method start; the second
                    // counts only from the activeOrbu call.
                    SandboxReportUtils.reportSandboxActiveEvent(
                        orbuState,
                        TTKOrbu.getCurOrbuState(),
                        System.currentTimeMillis() - activeBeginTime,
                        System.currentTimeMillis() - sdkActiveBeginTime,
                        TTKOrbu.getOrbuSDKVersion()
                    )
                    notifyActiveObservers(isActivated, strategy)
                }
            })
        }.exceptionOrNull()
        if (exception != null) {
            SandboxManager.config?.log?.e(TAG, "SandboxActive activeOrInActiveSandbox error = $exception")
        }
    }

    /**
     * 监听合规区域变化
     */
    private fun registerStoreRegionCallback() {
        RegionManager.addRegionObserver(object : IRegionObserver {
            override fun onRegionChanged(
                currentRegion: Region,
                lastRegion: Region,
                updateType: UpdateTypeEnum
            ) {
                // An empty last region means the region was first set, which init may have
                // skipped while the region was unknown, so it also activates. Updates that keep
                // the same region are ignored.
                if (lastRegion.regionStr != currentRegion.regionStr) {
                    SandboxManager.config?.log?.d(TAG, "SandboxActive onRegionChanged curRegion = $currentRegion, lastRegion = $lastRegion")
                    // Reuses lastUserAction, which the activation always sets to COLD_BOOT, so
                    // region-triggered activations also send COLD_BOOT.
                    activeOrInActiveSandbox(lastUserAction, "StoreRegionCallback")
                }
            }
        })
    }

    /**
     * 获取沙盒激活或者去激活状态
     * 1、合规区域为空
     * 2、合规区域是ttp
     * 3、合规区域非ttp走去激活流程
     */
    private fun getSandboxState(): String {
        // Only isUSTTPRegion yields "ENABLE"; otherwise store-region validity picks the inactive
        // state, e.g. an invalid region outside US TTP gives "PRE_ACTIVE" and a valid one gives
        // "DISABLE_ACTIVE".
        return if (!RegionManager.getCurrentRegion().isValidStoreRegion) {
            // 合规区域为空
            if (RegionManager.isUSTTPRegion()) {
                "ENABLE"
            } else {
                "PRE_ACTIVE"
            }
        } else {
            // 合规区域非ttp走去激活流程
            if (RegionManager.isUSTTPRegion()) {
                "ENABLE"
            } else {
                "DISABLE_ACTIVE"
            }
        }
    }

    /**
     * 通知沙盒准备结束的的监听方
     */
    private fun notifyActiveObservers(isActivated: Boolean, enableStrategy: Int) {
        // Holds the list's lock while calling each observer, so an observer that blocks delays the
        // rest and any other code locking the list.
        synchronized(SandboxManager.activeObservers) {
            for (observer in SandboxManager.activeObservers) {
                SandboxManager.config?.log?.d(TAG, "SandboxActive notifyActiveObservers observer = $observer, isActivated = $isActivated")
                observer.onActive(isActivated, enableStrategy)
            }
        }
    }

    /**
     * 开关是否打开
     */
    fun isInitEnable(): Boolean {
        // A missing config, settings model or supplier counts as off.
        return SandboxManager.config?.sandboxSettingsModel?.sandboxEnable?.invoke() ?: false
    }

}
