package com.bytedance.bpea.net3rd.impl

/**
 * A third-party network API that fails the BPEA check, e.g. an interface without
 * @ThirdPartyNetworkAPI.
 */
class BPEANetVerifyException(message: String) : RuntimeException(message)
