/*
 * Hooks around the cold-start request. The start and pre-start hooks default to no-ops.
 * Implementations must handle the response schema, manage settings-callback registration and
 * accept custom headers.
 */
package com.bytedance.vega.ug.attribute.api

import android.content.Context
import android.os.Bundle
import com.bytedance.vega.ug.attribute.data.ColdStartResponse
import org.json.JSONObject

/**
 * 冷启动协议同步的接口回调类
 */
interface IColdStartRequestCallback {

    companion object{
        /**
         * Shared key string "af_data" for cold-start extra data.
         */
        const val COLD_START_EXTRA_KEY_AF_DATA = "af_data"
    }

    /**
     * 在冷启动请求发出的时候进行回调
     */
    fun onRequestStart(params: JSONObject? = null){}

    /**
     * 处理http结果返回的schema 在这个参数里获取一些schema
     */
    fun handleRespSchema(context: Context, info: ColdStartResponse)

    /**
     * 在发送冷启动请求前触发发送前携带的埋点信息
     */
    fun beforeRequestStart(){}

    /**
     * Registration is paired with removeSettingsCallback below.
     */
    fun addSettingsCallback(callback: ISettingsUpdateCallback)

    fun removeSettingsCallback(callback: ISettingsUpdateCallback)

    /**
     * 设置冷启动协议的额外请求头
     */
    fun setCustomerHeader(header: Bundle)

}
