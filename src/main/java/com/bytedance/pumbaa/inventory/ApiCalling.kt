package com.bytedance.pumbaa.inventory

import com.bytedance.bpea.transmit.StackManager
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.pumbaa.common.business.utils.RoMI

/**
 * 业务侧只需要修改调用点如下：
 *
 * 隐私api调用:
 * ApiCalling.makeApiSession(localId,this,arrayOf(this), innerExtra).with { eventSession ->
 *      eventSession.putExtra(key, value)
 *                  .setAction(ApiCalling.ACTION_XXX)
 *      sharedPref.edit().putString("1","2").apply()
 * }
 */

object ApiCalling {
    // 采样实现侧的调用类型

    /**
     * 未设置 action 时的默认值
     */
    const val ACTION_NORMAL = "normal"
    const val ACTION_CACHE = "cache"
    const val ACTION_BPEA_CACHE = "bpea_cache"
    const val ACTION_BPEA_INVOKE = "bpea_invoke"
    const val ACTION_INTERCEPT = "intercept"


    @Retention(AnnotationRetention.SOURCE)
    annotation class ApiActionType

    class ApiSession(
            val apiId: Int,
            val extraId: Int,
            val callingExtra: MutableMap<String, Any>
    ) {

        private var hitApiSample: Boolean = false
        private var hitStackSample: Boolean = false
        private var wasApiCalling: Boolean = false
        @ApiActionType
        @set:JvmName("updateAction")
        var action: String = ACTION_NORMAL


        /**
         * end() runs even if task throws, so isApiCalling always returns to its value before
         * start(). The task's result is returned unchanged.
         */
        fun <T> with(task: (ApiSession) -> T): T {
            try {
                start()
                return task(this)
            } finally {
                end()
            }
        }

        /**
         * isApiCalling is set before anything else and cleared only in end(), unless an outer call
         * had set it. api_sample is written into the caller's callingExtra even when the sample
         * misses. The stack sample is drawn independently and is used only when the API sample
         * hits.
         */
        fun start(): ApiSession {
            wasApiCalling = ApiCallingActionInvoker.isApiCalling.get() == true
            ApiCallingActionInvoker.isApiCalling.set(true)
            //采样率
            hitApiSample = ApiCallingServiceImpl.isEnabled()
                    && ApiSampleRateManager.hitSample(ApiSampleRateManager.NAMESPACE_API, apiId.toString())
            callingExtra[AggregatedEvent.FIELD_API_SAMPLE] = ApiSampleRateManager.getSampleRate(ApiSampleRateManager.NAMESPACE_API, apiId.toString())
            // 这里可以根据 apiId 做一些定制化的采样
            hitStackSample = ApiSampleRateManager.hitSample(ApiSampleRateManager.NAMESPACE_STACK, apiId.toString())

            return this
        }

        fun setAction(@ApiActionType action: String): ApiSession {
            this.action = action
            return this
        }

        fun isHitApiSample(): Boolean {
            return hitApiSample
        }

        fun isHitStackSample(): Boolean {
            return hitStackSample
        }

        fun putExtra(key: String, value: Any): ApiSession {
            callingExtra[key] = value
            return this
        }

        fun end() {
            try {
                // Unsampled or disabled calls produce no event, but the finally block still clears
                // isApiCalling.
                if (!hitApiSample) {
                    return
                }

                // The stack list from StackManager is preferred. A null or empty list falls back
                // to the current thread's stack.
                val event = if (hitStackSample) {
                    val stack = Throwable().stackTraceToString()
                    val multiStack = StackManager.getStackList(true)?.let {
                        if (it.isNotEmpty()) StackTraceUtils.getMultiStack(it) else Throwable().stackTraceToString()
                    } ?: stack

                    ApiCallingEvent(
                            apiId,
                            extraId,
                            action,
                            System.currentTimeMillis(),
                            callingExtra,
                            multiStack
                    )
                } else {
                    // An empty stack means none was taken, and AggregatedEvent stores no stack for
                    // it.
                    ApiCallingEvent(
                            apiId,
                            extraId,
                            action,
                            System.currentTimeMillis(),
                            callingExtra,
                            ""
                    )
                }

                ReportManager.reportLocal(event)
            } finally {
                // A session nested in an outer recorded call leaves the outer call's guard set.
                if (!wasApiCalling) ApiCallingActionInvoker.isApiCalling.set(false)
            }
        }
    }


    @JvmStatic
    fun makeApiSession(
            localId: Int,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            callingExtra: MutableMap<String, Any>
    ): ApiSession {
        // localId is mapped to the API id first, because the extra id is derived from that id.
        val apiId = RoMI.getApiId(localId)
        val extraId = RoMI.getExtraId(apiId, thisOrClass, parameters)
        return ApiSession(apiId, extraId, callingExtra)
    }

    @JvmStatic
    fun makeApiSession(
            apiId: Int,
            extraId: Int,
            callingExtra: MutableMap<String, Any>
    ): ApiSession {
        return ApiSession(apiId, extraId, callingExtra)
    }

}
