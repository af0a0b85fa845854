/*
 * Adds a getHostAddress(cert) extension to java.net.Inet4Address that returns the address text by
 * one of two routes chosen by SystemApiManager.enableSystemApi2: InetAddressEntry with the cert,
 * or a private helper that consults a HeliosApiHook before reading hostAddress. Unlike the void
 * wrappers, the result flows back out through runCatching, so an intercepting hook can replace it.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.tt.entry.api.device.info.InetAddressEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object Inet4Address {

    private const val TAG = "Sandbox_LOG-Inet4AddressWrapper"

    @Throws(BPEAException::class)
    fun java.net.Inet4Address.getHostAddress(cert: Cert?): String {
        val source = "getHostAddress"
        val desc = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=$source, $desc, enableWrapper=${SystemApiManager.enableSystemApi2}")
        // runCatching yields the routed result; after logging, getOrThrow rethrows any failure,
        // and the trailing !! turns a null result, such as a null returnValue from an intercepting
        // hook, into a NullPointerException that is not logged as a failure.
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=inetAddressWrapper, method=$source")
                InetAddressEntry.getHostAddress(this, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=$source")
                getHostAddressNative(this, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh33ElAvVyWts05Mck=")
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=$source")
        }.onFailure {
            logWrapperError(TAG, "failed method=$source, $desc", it)
        }.getOrThrow()!!
    }

    // Calls the system API through the Helios hook, which may intercept it and supply the return value.
    @Throws(BPEAException::class)
    private fun getHostAddressNative(address: java.net.Inet4Address, _callPosition: String): String? {
        val _metrics = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", _callPosition)
        val _state = _metrics.preInvoke(
            2777, "java/net/Inet4Address", "getHostAddress",
            address, args, "java.lang.String",
            extraInfo
        )
        if (_state.isIntercept()) {
            _metrics.postInvoke(
                null, 2777, "java/net/Inet4Address", "getHostAddress",
                address, args, extraInfo, false
            )
            // The real hostAddress is never read here; the caller gets the hook state's
            // returnValue cast to String?, a non-String value makes the cast throw, and postInvoke
            // receives null in place of a result.
            return _state.returnValue as String?
        }
        // The real address text is passed as postInvoke's first argument and then returned
        // unchanged.
        val _result = address.hostAddress
        _metrics.postInvoke(
            _result, 2777, "java/net/Inet4Address", "getHostAddress",
            address, args, extraInfo, true
        )
        return _result
    }
}
