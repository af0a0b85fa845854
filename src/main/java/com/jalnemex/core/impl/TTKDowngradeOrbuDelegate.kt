/*
 * Implements ITTKOrbu as a no-op that never intercepts requests, reports its interceptor off and
 * its state as DISABLE_SDK, ignores activation, and returns a default BootConfig.
 */
package com.jalnemex.core.impl

import com.jalnemex.core.adapter.TTKOrbuContext
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.api.ITTKOrbu
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuRequestPayload
import com.jalnemex.core.api.ITTKOrbusActiveCallback
import com.jalnemex.core.config.BootConfig

class TTKDowngradeOrbuDelegate : ITTKOrbu {

    override fun <T : ITTKOrbuRequestPayload> shouldInterceptTTKRequest(request: ITTKOrbuRequest<out T>): TTKResponse? {
        return null
    }

    override fun enableInterceptor(): Boolean {
        return false
    }

    override fun getCurOrbuState(): String {
        return "DISABLE_SDK"
    }

    /**
     * The callback is never called, so anything waiting on activation gets no reply.
     */
    override fun activeOrbu(context: TTKOrbuContext, ttkOrbuState: String, activeCallback: ITTKOrbusActiveCallback) {
    }

    override fun getBootConfig(): BootConfig {
        // Each call builds a fresh default instance.
        return BootConfig()
    }

}
