/*
 * Tracks hooked API calls and reports them as local events. preInvoke resolves an API id and
 * applies sampling. On a hit, it lets context providers fill a calling-info map and stores that
 * map and the id in ExtraInfo. postInvoke reads them back, runs the after-call providers,
 * classifies the outcome and works out an interface id. It may also attach a sampled stack before
 * calling ReportManager.reportLocal. A per-thread guard set in preInvoke and cleared in
 * postInvoke's finally means hooked calls nested on the same thread in between are not tracked.
 */
package com.bytedance.pumbaa.inventory

import com.bytedance.bpea.transmit.StackManager
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.pumbaa.audit.api.OpenAuditService
import com.bytedance.pumbaa.common.business.utils.PumbaaTransmit
import com.bytedance.pumbaa.common.business.utils.RoMI
import java.lang.reflect.Method
import java.net.URL

class ApiCallingActionInvoker : ActionInvoker {
    companion object {
        const val EXTRA_CALLING_INFO = "api_calling"
        const val EXTRA_ID = "api_calling_id"
        const val CALLING_INFO_API_SAMPLE = "api_sample"

        /**
         * True from a tracking preInvoke until its postInvoke on the same thread; while true,
         * preInvoke returns at once and adds nothing to ExtraInfo.
         */
        val isApiCalling = object : ThreadLocal<Boolean>() {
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
        // Every return in preInvoke hands back this same Result(false, null); this invoker only
        // observes calls.
        val result = Result(false, null)
        if (isApiCalling.get()) {
            return result
        }

        isApiCalling.set(true)
        // Marks this ExtraInfo as the owner of the guard, so postInvoke clears the flag only for
        // the call that set it and not for a nested call that returned above.
        extraInfo.addExtra("api_calling_guard", true)
        if (!ApiCallingServiceImpl.isEnabled()) return result

        // Reflective calls take the id from thisOrClass, others from the hook id; a null id leaves
        // no calling info, so postInvoke reports nothing.
        val apiId = if (extraInfo.isReflection) {
            RoMI.getReflectionApiId(thisOrClass)
        } else {
            RoMI.getApiId(id)
        } ?: return result

        // 需要该API id采样率放行
        if (ApiSampleRateManager.hitSample("api", apiId.toString())) {
            val callingInfo = LinkedHashMap<String, Any>()

            val rate = ApiSampleRateManager.getSampleRate("api", apiId.toString())

            // Each provider runs inside runCatching, so one that throws neither stops the rest nor
            // the hooked call.
            ApiCallingServiceImpl.getContextProviders(1).forEach { provider ->
                kotlin.runCatching { provider.beforeApiCalling(apiId, callingInfo) }
            }

            // Written after the providers run, so this value replaces anything a provider put
            // under the same key.
            callingInfo[CALLING_INFO_API_SAMPLE] = rate
            extraInfo.addExtra(EXTRA_CALLING_INFO, callingInfo)
            extraInfo.addExtra(EXTRA_ID, apiId)
        }

        return result
    }

    override fun postInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any?>?,
        result: Any?,
        extraInfo: ExtraInfo,
        isOriginalCalled: Boolean
    ) {
        // The audit service sees every call, before the enabled check and whether or not the call
        // was sampled.
        val service = OpenAuditService.get()
        if (service.isEnabled()) {
            service.provideApi(id, className, memberName, thisOrClass, parameters, result, extraInfo, isOriginalCalled)
        }
        try {
            if (!ApiCallingServiceImpl.isEnabled()) return

            // A missing map means preInvoke stopped early (nested, disabled, no id or sample
            // miss), and nothing is reported.
            val callingInfo = extraInfo.getExtra(EXTRA_CALLING_INFO, null) as LinkedHashMap<String, Any>? ?: return
            val apiId = extraInfo.getExtra(EXTRA_ID, null) as Int

            ApiCallingServiceImpl.getContextProviders(2).forEach { provider ->
                kotlin.runCatching { provider.afterApiCalling(apiId, callingInfo) }
            }

            // The cached flag wins over isOriginalCalled; without it, true gives ACTION_NORMAL and
            // false gives ACTION_INTERCEPT.
            val outcome = when {
                extraInfo.getExtra("api_cached", false) as Boolean -> ApiCalling.ACTION_CACHE
                else -> if (isOriginalCalled) ApiCalling.ACTION_NORMAL else ApiCalling.ACTION_INTERCEPT
            }

            val interfaceId = (if (extraInfo.isReflection) {
                // For a reflective Method call, parameters[0] is the receiver and the rest are the
                // arguments: [obj, a, b] splits into obj and [a, b]. Any other reflective shape
                // gives 0.
                if (thisOrClass is Method && parameters != null && parameters.isNotEmpty()) {
                    RoMI.getExtraId(apiId, parameters[0], parameters.copyOfRange(1, parameters.size))
                } else 0
            } else {
                RoMI.getExtraId(apiId, thisOrClass, parameters)
            })

            // For this hook id, the parameters are also parsed as cookie data; any parse failure
            // is swallowed.
            if (id == 11025) {
                // 额外收集 cookie 信息
                kotlin.runCatching { getCookiesInfo(parameters, callingInfo) }
            }
            // 获取method_id
            val tmp = PumbaaTransmit.getTagList().toSet()
            // The tag list is deduplicated through a set and stored as that set's string form.
            callingInfo["method_id"] = tmp.toString()

            val callstackHash = extraInfo.hashOfCallSiteClass

            // A second, independent sample in the stack namespace. A non-empty StackManager list
            // is formatted as a multi-stack; otherwise the current thread's trace is used and
            // isMultiStack is false.
            val event = if (ApiSampleRateManager.hitSample(ApiSampleRateManager.NAMESPACE_STACK, apiId.toString())) {
                val lastStack = StackManager.getStackList(true)
                var callingStack = ""
                var isMultiStack = true
                if (lastStack != null && lastStack.isNotEmpty()) {
                    callingStack = StackTraceUtils.getMultiStack(lastStack)
                } else {
                    callingStack = Throwable().stackTraceToString()
                    isMultiStack = false
                }

                ApiCallingEvent(
                    apiId,
                    interfaceId,
                    outcome,
                    System.currentTimeMillis(),
                    callingInfo,
                    callingStack,
                    callstackHash,
                    isMultiStack
                )
            } else {
                // Events not sampled for a stack carry an empty stack and isMultiStack false.
                ApiCallingEvent(
                    apiId,
                    interfaceId,
                    outcome,
                    System.currentTimeMillis(),
                    callingInfo,
                    "",
                    callstackHash,
                    false
                )
            }
            // 上报event
            ReportManager.reportLocal(event)

        } finally {
            // Clears the guard set by this call's preInvoke on every path, including early returns and exceptions.
            if (extraInfo.getExtra("api_calling_guard", false) as Boolean) {
                isApiCalling.set(false)
            }
        }
    }

    /**
     * Reads parameters[0] as a URL for its host and path, and parameters[1] as a ';'-separated
     * cookie string. A malformed URL throws, which the caller's runCatching absorbs.
     */
    fun getCookiesInfo(parameters: Array<out Any?>?, callingInfo: LinkedHashMap<String, Any>) {
        // 收集 cookie 的特殊信息
        val cookieprams = mutableMapOf<String, Any>()
        val u = URL(parameters?.get(0).toString()) // URL
        val d = u.host // domain
        val s = u.path // path
        cookieprams["Domain"] = d
        cookieprams["Path"] = s
        // cookie params
        val arr = parameters?.get(1).toString().split(";").map { it.trim() }

        // 第一个字段是name、value
        // 前缀、后缀 没有value的情况也存在
        val firstPair = arr.first().split("=")
        if (firstPair.size == 2) {
            cookieprams["Name"] = firstPair[0].trim()
        }else if(firstPair.size == 1){
            cookieprams["Name"] = "pns-null"
        }

        // 遍历get
        val otherFields = arr.drop(1)
        // "Max-Age=60" maps to "60" and a bare "Secure" maps to "1". Segments with more than one
        // '=' are dropped, and a repeated key keeps its last value. A "Domain" or "Path" attribute
        // here overwrites the URL-derived value.
        otherFields.forEach { s ->
            val pair = s.split("=")
            if (pair.size == 2) {
                cookieprams[pair[0].trim()] = pair[1].trim()
            }else if(pair.size == 1){
                cookieprams[pair[0].trim()] = "1" // 非k=v的形式，存在value=1
            }
        }

        // 将 cookieparams 转换为 LinkedHashMap<String, Any>
        val cookiesParamsLinkedHashMap = LinkedHashMap<String, Any>()
        // 全部字段
        val allfieldsNames = listOf(
            "Name",
            "Domain",
            "Path",
            "HttpOnly",
            "SameSite",
            "Partitioned",
            "Secure",
            "Expires",
            "Max-Age"
        )
        // The fixed keys always appear in this order, with "pns-null" for any missing one.
        // Matching is case-sensitive, so "secure" falls into the extra fields below.
        allfieldsNames.forEach { key ->
            cookiesParamsLinkedHashMap[key] = cookieprams[key] ?: "pns-null"
        }
        // Keys outside the fixed list are reported by name only, without their values:
        // "Priority=High" becomes [{field_name: Priority}].
        val otherAllfieldsNames = cookieprams.keys.filter { !allfieldsNames.contains(it) }
        val otherAllfieldsList = otherAllfieldsNames.map { mapOf("field_name" to it) }
        cookiesParamsLinkedHashMap["cookie_content_fields"] = otherAllfieldsList

        callingInfo["cookieparams"] = cookiesParamsLinkedHashMap
    }
}
