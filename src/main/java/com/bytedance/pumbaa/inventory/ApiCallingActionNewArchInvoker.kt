/*
 * Decides before selected hooked calls whether to fuse them, based on EventPipeline decisions.
 * preInvoke resolves the API id and interface id, then builds a PrivacyEvent for two groups of ids
 * with call-site details and runs it through the pipeline. A decision named "fuse" makes preInvoke
 * return Result(true, null); every other path returns Result(false, null). A per-thread flag, set
 * inside try and reset in finally, lets hooked calls made on the same thread during this work pass
 * straight through. postInvoke does nothing.
 */
package com.bytedance.pumbaa.inventory

import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.pumbaa.common.business.utils.RoMI
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.EventPipeline
import com.bytedance.pumbaa.core.event.PrivacyEvent
import com.bytedance.pumbaa.core.event.signal.DirectValue
import java.lang.reflect.Method

class ApiCallingActionNewArchInvoker : ActionInvoker {
    companion object {
        const val EXTRA_CALLING_INFO = "api_calling"
        const val EXTRA_ID = "api_calling_id"
        const val CALLING_INFO_API_SAMPLE = "api_sample"

        /**
         * True only while an outer preInvoke is inside its try block; a nested call returns
         * Result(false, null) without evaluation.
         */
        val isApiCallingFuse = object : ThreadLocal<Boolean>() {
            override fun initialValue() = false
        }
    }

    override fun preInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any?>?,
        returnType: String?,
        extraInfo: ExtraInfo
    ): Result {
        // A nested call returns before the try, so its finally does not clear the outer call's guard.
        if (isApiCallingFuse.get() == true) {
            return Result(false, null)
        }
        try {
            isApiCallingFuse.set(true)

            // Both initialization and the contact-control setting must hold; otherwise the call
            // passes unevaluated.
            if (!ApiCallingServiceImpl.isInitSucc()) {
                return Result(false, null)
            }

            if (!ApiCallingSettings.isContactControlEnable()) {
                return Result(false, null)
            }

            val apiId = if (extraInfo.isReflection) {
                RoMI.getReflectionApiId(thisOrClass)
            } else {
                RoMI.getApiId(id)

            } ?: return Result(false, null)

            // Same receiver split as for reflective Method calls: parameters[0] is the receiver
            // and the rest are the arguments. Other reflective shapes give 0.
            val callingInterfaceId = if (extraInfo.isReflection) {
                if (thisOrClass is Method && parameters != null && parameters.isNotEmpty()) {
                    RoMI.getExtraId(apiId, parameters[0], parameters.copyOfRange(1, parameters.size))
                } else 0
            } else {
                RoMI.getExtraId(apiId, thisOrClass, parameters)
            }

            val MODIFY_PHONE_API_IDS = setOf(2945, 2881, 2818, 2819)
            if (apiId in MODIFY_PHONE_API_IDS) {
                val event = PrivacyEvent(
                    apiId.toString(),
                    ApiCallingFieldDefineProvider.TRIGGER_BIZ
                )

                // 首个参数为权限数组时带上联系人权限信息
                val resolverPermissionString = parameters?.get(0)

                // A permission array containing READ_CONTACTS is tagged with that permission, and
                // any other array is tagged "OTHER". A null or non-array first parameter adds no
                // permission info.
                if (resolverPermissionString is Array<*>) {
                    if (resolverPermissionString.contains("android.permission.READ_CONTACTS")) {
                        event.addCallSiteInfo(
                            "contact_permission",
                            DirectValue(ContextType.String, "android.permission.READ_CONTACTS")
                        )
                    } else {
                        event.addCallSiteInfo("contact_permission", DirectValue(ContextType.String, "OTHER"))
                    }
                }
                val decisions = EventPipeline.handleEvent(event)
                // forEach is inline, so this return leaves preInvoke at the first "fuse" decision.
                // Other decision names are ignored, and with no fuse the code goes on to the query
                // check.
                decisions.forEach { decision ->
                    val params = decision.actionConfig.params
                    when (decision.actionConfig.name) {
                        "fuse" -> {
                            return Result(true, null)
                        }

                        else -> {
                        }
                    }
                }
            }

            val MODIFY_PHONE_QUERY_API_IDS = setOf(2809)
            val MODIFY_PHONE_QUERY_URI_CODES = setOf(24)
            // Requires both the API id and the interface id computed above to match. The raw first
            // parameter is sent as a StringArray value.
            if (apiId in MODIFY_PHONE_QUERY_API_IDS && callingInterfaceId in MODIFY_PHONE_QUERY_URI_CODES) {
                val event =  PrivacyEvent(
                    apiId.toString(),
                    ApiCallingFieldDefineProvider.TRIGGER_BIZ
                )
                if (parameters != null) {
                    event.addCallSiteInfo("query_uri", DirectValue(ContextType.StringArray, parameters[0] ))
                }
                val decisions = EventPipeline.handleEvent(
                    event
                )
                decisions.forEach { decision ->
                    val params = decision.actionConfig.params
                    when (decision.actionConfig.name) {
                        "fuse" -> {
                            return Result(true, null)
                        }

                        else -> {
                        }
                    }
                }
                // Without a fuse decision the call passes, just as for ids outside both groups.
                return Result(false, null)

            }

            return Result(false, null)
        } finally {
            isApiCallingFuse.set(false)
        }
    }

    /**
     * Empty, because all fusing is decided in preInvoke.
     */
    override fun postInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any?>?,
        result: Any?,
        extraInfo: ExtraInfo,
        isOriginalCalled: Boolean
    ) = Unit
}
