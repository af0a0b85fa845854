/*
 * Resolves each handler from AttributeAbilityManager.safeGetConfig on every call, with no caching.
 * Every accessor yields null when no config is available.
 */
package com.bytedance.vega.ug.attribute.supporter

import com.bytedance.lv.ug.base.IEventHandler
import com.bytedance.lv.ug.base.INetworkHandler
import com.bytedance.lv.ug.base.IOpenSchemaHandler
import com.bytedance.lv.ug.base.IToastHandler
import com.bytedance.lv.ug.base.store.IStorage
import com.bytedance.vega.ug.attribute.AttributeAbilityManager

/**
 * 业务相关的能力交给外部实现（从配置中获取）
 */
internal object AttributeSupporterManager {

    fun getOpenSchemaSupporter(): IOpenSchemaHandler? = AttributeAbilityManager.safeGetConfig()?.openSchemaHandler

    fun getNetworkSupporter(): INetworkHandler? = AttributeAbilityManager.safeGetConfig()?.netWorkHandler

    fun getToastSupporter(): IToastHandler? = AttributeAbilityManager.safeGetConfig()?.toastHandler

    /**
     * The key chooses which storage the config returns; ColdStartStorage passes its own TAG here.
     */
    fun getCacheOperateSupporter(key: String): IStorage? = AttributeAbilityManager.safeGetConfig()?.getStorage(key)

    /**
     * A property with a custom getter, so like the functions above it reads the config again on
     * each access.
     */
    val trackEventSupporter: IEventHandler? get() = AttributeAbilityManager.safeGetConfig()?.eventHandler


}
