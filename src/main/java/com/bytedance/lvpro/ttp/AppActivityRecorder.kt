/*
 * Returns the top activity as a nullable Context; it currently returns null, so callers must
 * handle absence.
 */
package com.bytedance.lvpro.ttp

import android.content.Context

object AppActivityRecorder {


    // 供外界获取当前顶部的 Activity
    fun getTopAliveActivity(): Context? {
        return null
    }
}
