package com.bytedance.pumbaa.bpea.adapter.api

import org.json.JSONObject

/**
 * What the host gives BPEA: the certificates' authorisation info, by cert token.
 */
interface BPEAProxy {
    fun getCertAuthInfo(): JSONObject
}
