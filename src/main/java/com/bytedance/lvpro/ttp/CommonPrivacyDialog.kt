/*
 * Holds a privacy dialog configuration and a confirm callback; tryShow only logs the configured
 * title under the AGBlockingMonitor tag.
 */
package com.bytedance.lvpro.ttp

import android.content.Context
import com.bytedance.lvpro.applog.ByteInfoLogger

class CommonPrivacyDialog(
    context: Context,
    private val config: PrivacyDialogConfig,
    private val onConfirm: () -> Unit
) {
    fun tryShow() {
        ByteInfoLogger.d("AGBlockingMonitor", "Show dialog: ${config.title}")
    }

    data class PrivacyDialogConfig(
        val title: String,
        val content: String,
        val confirmText: String,
        val cancelable: Boolean
    )
}
