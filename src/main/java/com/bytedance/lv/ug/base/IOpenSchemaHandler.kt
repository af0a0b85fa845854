package com.bytedance.lv.ug.base

import android.content.Context
import android.content.Intent

/**
 * Host hook that opens a schema string from a coroutine, optionally with a download Intent, and
 * reports whether it succeeded.
 */
interface IOpenSchemaHandler {
    /**
     * @return 是否成功
     */
    suspend fun openSchema(context: Context, schema: String, download: Intent? = null): Boolean
}
