/*
 * Combines settings supplied by the caller with values read live from UGSdkImpl and from the
 * launch-info lambdas. Most members are computed getters, so each access queries UGSdkImpl or
 * invokes a lambda again instead of caching a value. The four handler properties become null
 * whenever UGSdkImpl.getConfig() returns null.
 */
package com.bytedance.vega.ug.attribute.api

import android.app.Application
import com.bytedance.lv.ug.base.IEventHandler
import com.bytedance.lv.ug.base.INetworkHandler
import com.bytedance.lv.ug.base.IOpenSchemaHandler
import com.bytedance.lv.ug.base.IToastHandler
import com.bytedance.lv.ug.base.UGSdkImpl
import com.bytedance.lv.ug.base.UGSdkInitConfig
import com.bytedance.lv.ug.base.store.IStorage
import com.bytedance.lv.ug.base.store.StorageManager

/**
 * AttributeConfig
 *
 * @property scheme 深链scheme
 * @property launchInfo 启动信息
 * @property coldStartRequestPath 冷启动请求地址
 * @property attributeDepender Attribute SDK的Depender接口，用来给UG层传递一些信息
 * @property coldStartRequestCallback 冷启动请求回调: [IColdStartRequestCallback]
 */
class AttributeConfig(
    // AppsFlyer
    val afDevKey: String? = null,
    val afStartKey: String? = null,

    val scheme: String,
    val launchInfo: AttributeLaunchInfo,
    val coldStartRequestPath: String,
    val attributeDepender: IAttributeDepender? = null,
    val coldStartRequestCallback: IColdStartRequestCallback? = null,
) {

    /**
     * get base config from ugsdk
     */
    fun getBaseConfig(): UGSdkInitConfig? {
        // Read on every call, so it reflects whatever config UGSdkImpl holds at that moment,
        // including null.
        return UGSdkImpl.getConfig()
    }

    val application: Application get() = UGSdkImpl.getApp()
    /**
     * Each read invokes a launchInfo lambda. Two reads can therefore differ, for example
     * launchTimes after another launch is counted.
     */
    val launchTimes: Long get() = launchInfo.launchTimes()
    fun getIsColdLaunch(): Boolean = launchInfo.isColdLaunch()
    val androidId: String get() = launchInfo.androidId()

    /**
     * 根据 key 获取存储
     */
    fun getStorage(key: String): IStorage {
        // Passes false as the second argument for every key.
        return StorageManager.getStorage(key, false)
    }

    /**
     * event handler
     */
    val eventHandler: IEventHandler? get() = getBaseConfig()?.eventHandler

    /**
     * deeplink handler
     */
    val openSchemaHandler: IOpenSchemaHandler? get() = getBaseConfig()?.openSchemaHandler

    /**
     * 外部业务的网络库
     */
    val netWorkHandler: INetworkHandler? get() = getBaseConfig()?.netWorkHandler

    /**
     * toast handler
     */
    val toastHandler: IToastHandler? get() = getBaseConfig()?.toastHandler
}
