package com.bytedance.lv.ug.base

import android.content.Context

import org.json.JSONObject

/**
 * Host hook for showing a toast with a message, duration and optional extra JSON parameters.
 */
interface IToastHandler {
    fun showToast(context: Context, message: String, duration: Long, extraParams: JSONObject? = null)
}
