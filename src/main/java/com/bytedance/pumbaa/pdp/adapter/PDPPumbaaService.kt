package com.bytedance.pumbaa.pdp.adapter

import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.pdp.adapter.api.IPDPPumbaaService
import com.bytedance.pumbaa.pdp.config.PDPConfigCenter
import com.bytedance.pumbaa.pdp.core.PolicyDecisionPoint
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

/**
 * Starts the policy decisions: debug logging follows the app's debug flag, the rule engine is the
 * host's if it hands one in.
 */
@ServiceImpl(service = [IPDPPumbaaService::class, ICommonService::class])
class PDPPumbaaService : IPDPPumbaaService {
    override fun init(appInfo: AppInfo, proxy: CommonProxy, settings: (() -> Any?)?, callback: Any?) {
        PDPConfigCenter.debug = appInfo.isDebug
        proxy.ruleEngine?.let { PolicyDecisionPoint.rulerEngineService = it }
    }

    override fun updateSettings() {}
}
