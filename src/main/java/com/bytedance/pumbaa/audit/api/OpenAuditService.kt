/*
 * Declares the audit service contract plus one process-wide instance that is resolved lazily.
 * get() asks ServiceManager for an implementation once and falls back to the no-op stub when none
 * is registered. The result is cached, so all later callers share it.
 */
package com.bytedance.pumbaa.audit.api

import android.content.Context
import com.bytedance.helios.statichook.api.ExtraInfo
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.json.JSONObject

interface OpenAuditService {

    companion object {
        @Volatile
        private var service: OpenAuditService? = null

        private val STUB = OpenAuditServiceEmptyStub()

        @JvmStatic
        fun get(): OpenAuditService {
            service?.let {
                return it
            }

            // The second check inside the lock stops two racing threads from both resolving the
            // service.
            synchronized(this) {
                service?.let {
                    return it
                }

                // After this, service is never null. A missing implementation caches STUB for
                // good, and the lookup is not repeated.
                service = ServiceManager.get().getService(OpenAuditService::class.java) ?: STUB

                return service!!
            }
        }
    }

    fun hasImpl(): Boolean

    fun provideApi(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any?>?,
        result: Any?,
        extraInfo: ExtraInfo,
        isOriginalCalled: Boolean
    )

    fun init(ctx: Context, autoEnable: Boolean)

    fun setEnabled(enable: Boolean)

    fun isEnabled(): Boolean

    fun setCrossStackEnable(enable: Boolean)

    fun addCommonInfo(key: String, value: Any)

    fun providerNetwork(categories: JSONObject?, metrics: JSONObject?, extras: JSONObject?)

    fun setOperator(email: String?)
}
