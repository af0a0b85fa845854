package com.bytedance.bpea.checker.legal

import com.bytedance.bpea.basics.CertChecker
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.CheckResult
import com.bytedance.bpea.basics.addExtraInfo
import com.bytedance.bpea.core.BPEAManager

/**
 * Is the cert allowed to reach the entry's data? A missing cert or token is an anomaly; a cert
 * whose authorisation info is disabled, or does not list one of the entry's data types, is
 * refused. Certs without authorisation info are not restricted.
 */
class CertLegalChecker : CertChecker {
    override fun name(): String = NAME

    override fun check(context: CertContext): CheckResult {
        val cert = context.cert ?: return failure(CODE_NO_CERT, "cert is null", context)
        val token = cert.certToken()
        if (token.isEmpty()) {
            return failure(CODE_NO_TOKEN, "cert token is empty", context)
        }
        val auth = BPEAManager.getCertAuthInfo()?.optJSONObject(token) ?: return CheckResult()
        if (auth.optBoolean("disabled", false)) {
            return failure(CODE_DISABLED, "cert $token is disabled", context)
        }
        val allowed = auth.optJSONArray("data_types") ?: return CheckResult()
        val allowedTypes = (0 until allowed.length()).map { allowed.optString(it) }.toSet()
        val denied = context.entryDataTypes?.firstOrNull { it !in allowedTypes }
        if (denied != null) {
            return failure(CODE_NOT_AUTHORIZED, "cert $token is not authorized for $denied", context)
        }
        return CheckResult()
    }

    private fun failure(code: Int, msg: String, context: CertContext): CheckResult {
        return CheckResult(code, msg).apply {
            needAbnormalHandler = true
            intercept = true
            addExtraInfo("entry_token", context.entryToken)
            addExtraInfo("cert_token", context.cert?.certToken())
        }
    }

    companion object {
        const val NAME = "CertLegalChecker"
        const val CODE_NO_CERT = -1001
        const val CODE_NO_TOKEN = -1002
        const val CODE_DISABLED = -1003
        const val CODE_NOT_AUTHORIZED = -1004
    }
}
