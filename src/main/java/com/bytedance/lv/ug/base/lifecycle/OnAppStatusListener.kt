/*
 * Callbacks for app foreground and background transitions.
 */
package com.bytedance.lv.ug.base.lifecycle

interface OnAppStatusListener {
    fun onForeGround(isFirstForeGround: Boolean)
    fun onBackGround()
}
