/*
 * Process-wide holder. initConfig stores the attribution config, and safeGetConfig returns it, or
 * null until initConfig has run. getAttributeService always returns the same AttributeServiceImpl
 * object.
 */
package com.bytedance.vega.ug.attribute

import com.bytedance.vega.ug.attribute.api.AttributeConfig
import com.bytedance.vega.ug.attribute.api.IAttributeService
import com.bytedance.vega.ug.attribute.impl.AttributeServiceImpl

object AttributeAbilityManager {
    private var config: AttributeConfig? = null
    fun safeGetConfig(): AttributeConfig? {
        config ?: return null
        return config
    }

    /**
     * Overwrites any earlier config. Calls are not synchronized.
     */
    fun initConfig(attributeConfig: AttributeConfig){
        AttributeAbilityManager.config = attributeConfig
    }

    fun getAttributeService(): IAttributeService {
        return AttributeServiceImpl
    }

    const val TAG = "AttributeAbilityManager"
}
