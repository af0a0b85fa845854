package com.bytedance.privacy.pumbaa.adapter.api.settings

import com.google.gson.annotations.SerializedName

/**
 * Cross-thread context and stack propagation (BPEA transmit): the master switch, one switch per
 * hooked thread API, and how stacks are collected.
 */
data class CrossThreadStackConfig(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("enable_thread_hook") val enableThreadHook: Boolean = false,
    @SerializedName("enable_handler_thread_hook") val enableHandlerThreadHook: Boolean = false,
    @SerializedName("enable_async_task_hook") val enableAsyncTaskHook: Boolean = false,
    @SerializedName("enable_handler_hook") val enableHandlerHook: Boolean = false,
    @SerializedName("enable_thread_pool_hook") val enableThreadPoolHook: Boolean = false,
    @SerializedName("enable_coroutine_hook") val enableCoroutineHook: Boolean = false,
    @SerializedName("enable_timer_hook") val enableTimerHook: Boolean = false,
    @SerializedName("enable_intent_service_hook") val enableIntentServiceHook: Boolean = false,
    @SerializedName("enable_job_intent_service_hook") val enableJobIntentServiceHook: Boolean = false,
    @SerializedName("enable_work_manager_hook") val enableWorkManagerHook: Boolean = false,
    @SerializedName("enable_handler_reflect_hook") val enableHandlerReflectHook: Boolean = false,
    @SerializedName("handler_optimize_mode") val handlerOptimizeMode: Int = 0,
    @SerializedName("enable_collect_stack") val enableCollectStack: Boolean = false,
    @SerializedName("stack_max_count") val stackMaxCount: Int = 5,
    @SerializedName("stack_collect_mode") val stackCollectMode: Int = 0,
    @SerializedName("stack_sampling_rate") val stackSamplingRate: Double = 0.0
)
