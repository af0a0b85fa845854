/*
 * Holds context fields for one call site, tied to the business id given at construction. Both
 * adders store values through ContextInfo.add with that id. The first follows the configured
 * validation switch; the second always skips validation.
 */
package com.bytedance.pumbaa.core.event.signal

import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig

public class CallSiteContextInfo(public val triggerBiz: String, map: MutableMap<String, ContextValue>) : ContextInfo(map) {
    override fun scope(): FieldScope {
        return FieldScope.CallSite
    }

    public fun addCallSiteInfo(key: String, value: ContextValue) {
        add(triggerBiz, key, value, validate = PumbaaEventConfig.get().fieldValidate)
    }

    public fun addCallSiteInfoNoValidate(key: String, value: ContextValue) {
        add(triggerBiz, key, value, validate = false)
    }
}
