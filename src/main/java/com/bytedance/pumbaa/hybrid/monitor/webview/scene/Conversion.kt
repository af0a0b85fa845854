package com.bytedance.pumbaa.hybrid.monitor.webview.scene

import com.bytedance.pumbaa.hybrid.inner.base.utils.FormatSchema

/**
 * One page change: from the caller page to the callee page, started by callerComponent, with the
 * stack of the start call (tr) and the url it carried.
 */
data class Conversion(
    val caller: String?,
    val callee: String?,
    val callerComponent: String?,
    val tr: Throwable? = null,
    val formatSchema: FormatSchema? = null
)
