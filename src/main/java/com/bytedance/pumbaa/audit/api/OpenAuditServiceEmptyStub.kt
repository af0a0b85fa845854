/*
 * Supplies a do-nothing OpenAuditService for when no real implementation exists, so callers can
 * invoke any method without null checks. Every reporting and configuration call is ignored, and
 * hasImpl() returns false so callers can detect the fallback.
 */
package com.bytedance.pumbaa.audit.api

import android.content.Context
import com.bytedance.helios.statichook.api.ExtraInfo
import org.json.JSONObject

class OpenAuditServiceEmptyStub : OpenAuditService {
    override fun hasImpl(): Boolean {
        return false
    }

    override fun provideApi(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any?>?,
        result: Any?,
        extraInfo: ExtraInfo,
        isOriginalCalled: Boolean
    ) {
    }

    override fun init(ctx: Context, autoEnable: Boolean) {
    }

    override fun setEnabled(enable: Boolean) {
    }

    /**
     * Returns false even after setEnabled(true), since the stub stores no state.
     */
    override fun isEnabled(): Boolean {
        return false
    }

    override fun setCrossStackEnable(enable: Boolean) {
    }

    override fun addCommonInfo(key: String, value: Any) {
    }

    override fun providerNetwork(categories: JSONObject?, metrics: JSONObject?, extras: JSONObject?) {

    }

    override fun setOperator(email: String?) {

    }
}
