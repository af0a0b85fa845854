package com.bytedance.bpea.tt.entry.api.device.info

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall
import java.net.Inet4Address

/**
 * The device's IPv4 address text, read only when the cert check accepts it.
 */
object InetAddressEntry {

    @JvmStatic
    @Throws(BPEAException::class)
    fun getHostAddress(address: Inet4Address, cert: Cert?): String =
        guardedCall(cert, "inetAddress_getHostAddress", "ip_address", 2777, "java/net/Inet4Address",
            "getHostAddress()Ljava/lang/String;") { address.hostAddress ?: "" }
}
