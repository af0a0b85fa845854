package com.jalnemex.core.api

import com.jalnemex.core.adapter.TTKOrbuContext
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.config.BootConfig
import cyvidor.SdkInfo
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload
import ttp.orbu.sdk.ITTPOrbuSystemAPIRequestPayload

/**
 * What the host's TTKOrbu forwards to: the full SDK (TTPOrbuDelegate) or the switched-off one.
 */
interface ITTKOrbu {
    fun <T : ITTKOrbuRequestPayload> shouldInterceptTTKRequest(request: ITTKOrbuRequest<out T>): TTKResponse?

    fun enableInterceptor(): Boolean

    fun getCurOrbuState(): String

    fun activeOrbu(context: TTKOrbuContext, ttkOrbuState: String, activeCallback: ITTKOrbusActiveCallback)

    fun getBootConfig(): BootConfig

    fun getCurOrbuInternalState(): String = "unknown"

    fun nativeReportStrategy(): Int = 0

    fun hitSampleDrop(): Boolean = false

    fun getExperimentGroup(): String = ""

    fun getStoreRegion(): String? = null

    /** The version of the SDK behind this delegate. */
    fun getOrbuSDKVersion(): String = SdkInfo.getSdkVersion()

    /** The hash of the rule program in use, empty before one is loaded. */
    fun getRuleHash(): String = SdkInfo.getOrbuHash()
}

/** A request from the host; it is also the SDK's own request type. */
interface ITTKOrbuRequest<out T : ITTKOrbuRequestPayload> : ITTPOrbuRequest<T>

interface ITTKOrbuRequestPayload : ITTPOrbuRequestPayload

interface ITTKOrbuSystemAPIRequestPayload : ITTKOrbuRequestPayload, ITTPOrbuSystemAPIRequestPayload

interface ITTKOrbusActiveCallback {
    /** 1: not active, 2: active and intercepting, 3: active with rule expressions. */
    fun onActiveCallback(strategy: Int)
}
