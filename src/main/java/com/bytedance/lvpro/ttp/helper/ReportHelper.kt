/*
 * Keeps report state: a volatile push-permission string starting at "0", and a SharedPreferences
 * file opened lazily from ModuleCommon.application, so storage is touched only on first access.
 */
package com.bytedance.lvpro.ttp.helper

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon

object ReportHelper {
    @Volatile
    private var pushPermission: String = "0"

    fun getHeader(context: Context): Map<String, String> {
        return LinkedHashMap<String, String>()
    }

    fun updateReportHeader(
        context: Context,
        newHeaders: Map<String, String>? = null,
        from: String? = null
    ) {

    }

    private val crackingPreferences: SharedPreferences by lazy {
        ModuleCommon.application
            .getSharedPreferences("crackingInfo", Context.MODE_PRIVATE)
    }

}
