package com.bytedance.lv.ug.base

import org.json.JSONObject

/**
 * Callback the host implements to receive SDK analytics events as a name plus JSON parameters.
 */
interface IEventHandler {
    fun onEventV3(eventName: String, params: JSONObject)
}
