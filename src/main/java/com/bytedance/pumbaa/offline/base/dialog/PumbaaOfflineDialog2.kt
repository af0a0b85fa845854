package com.bytedance.pumbaa.offline.base.dialog

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bytedance.pumbaa.common.business.lifecycle.ActivityLifecycle
import com.bytedance.pumbaa.core.event.IContextInfo
import com.bytedance.pumbaa.offline.base.dialog.actions.DialogAction

/**
 * Offline (test build) dialog that shows a privacy finding over the current activity, with a
 * button per registered action.
 */
object PumbaaOfflineDialog2 {
    private const val TAG = "PumbaaOfflineDialog"

    /**
     * Shows title and content (plus the params as "key: value" lines) over the resumed activity;
     * each action becomes a button that runs it with contextInfo. Without a resumed activity only
     * a log line is written.
     */
    @JvmStatic
    fun showTemplateWithRegisteredActions(
        title: String,
        content: String,
        contextInfo: IContextInfo,
        params: Map<String, String?>,
        actions: MutableSet<DialogAction>
    ) {
        val message = (listOf(content) + params.map { "${it.key}: ${it.value}" }).joinToString("\n")
        Handler(Looper.getMainLooper()).post {
            val activity = ActivityLifecycle.resumedActivity
            if (activity == null) {
                Log.w(TAG, "no activity for dialog: $title\n$message")
                return@post
            }
            val items = actions.toList()
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .apply {
                    items.getOrNull(0)?.let { a -> setPositiveButton(a.label) { _, _ -> a.perform(contextInfo) } }
                    items.getOrNull(1)?.let { a -> setNeutralButton(a.label) { _, _ -> a.perform(contextInfo) } }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
