/*
 * Default SDK error sink. Once setInitConfig has supplied a config, it shows a non-cancelable
 * alert when the config is in debug mode and has an app, and logs through the config's log handler
 * otherwise. The dialog is shown only when the Helios hook does not intercept the call.
 */
package com.bytedance.lv.ug.base

import android.app.AlertDialog
import android.view.WindowManager

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook

class UGDefaultErrorHandler : UGErrorHandler {

    /**
     * Null until setInitConfig runs, and while it is null, onError drops every error without
     * showing or logging it.
     */
    private var config: UGSdkInitConfig? = null

    /**
     * ug sdk的公共错误处理模块，debug模式下弹窗展示错误，否则打日志
     */
    override fun onError(throwable: Throwable) {
        config?.let {
            if (it.isDebug && it.appContext?.app != null) {
                // The dialog is built on the Application context. If the window manager rejects it
                // with BadTokenException, the catch below logs the error instead.
                AlertDialog.Builder(it.appContext?.app!!).run {
                    setTitle("Error Tips")
                    setMessage("UG SDK on Error: ${throwable.localizedMessage}")
                    setPositiveButton("Confirm") { dialog, _ ->
                        dialog.dismiss()
                    }
                    // Back and outside touches do not dismiss it, so only the Confirm button
                    // closes it.
                    setCancelable(false)
                }.create().run {
                    try {
                        showAlertDialog(this, "dzBzEgAjS8/YVFkiQFyIcGIFxIBKW7/hL1VSLlVgy9MswB5JC6z15f0PYvvtDw==")
                    } catch (e: WindowManager.BadTokenException) {
                        it.logHandler?.e("UGSdkImpl", "ug sdk error: ${throwable.message}")
                    }
                }
            } else {
                it.logHandler?.e("UGSdkImpl", "ug sdk error: ${throwable.message}")
            }
        }
    }

    fun setInitConfig(initConfig: UGSdkInitConfig) {
        config = initConfig
    }

    // 经 Helios 检查后再展示弹窗，被拦截时不展示
    private fun showAlertDialog(dialog: AlertDialog, sign: String) {
        // preInvoke receives the dialog as the target of AlertDialog.show with an empty argument
        // array, plus the caller's sign string inside ExtraInfo.
        if (HeliosApiHook()
                .preInvoke(
                    300000, "android/app/AlertDialog", "show", dialog, arrayOf<Any>(), "void",
                    ExtraInfo(false, "()V", sign)
                ).isIntercept
        ) {
            return
        }
        dialog.show()
    }
}
