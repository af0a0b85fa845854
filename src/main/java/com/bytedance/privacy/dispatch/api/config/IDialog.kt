/*
 * Host callback, optionally supplied through DispatchConfig, that shows a remind dialog for one
 * request.
 */
package com.bytedance.privacy.dispatch.api.config

interface IDialog {
    fun showRemindDialog(isTTPReq: Boolean, urlNoQuery: String)
}
