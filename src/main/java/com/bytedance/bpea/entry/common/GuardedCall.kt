package com.bytedance.bpea.entry.common

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.basics.addMethodParams

/**
 * Runs [call] once [BaseAuthEntry.checkAndCall] accepts a cert context for it: the entry token,
 * the data type it touches, its API id and the guarded method (JVM class name and descriptor).
 */
@Throws(BPEAException::class)
internal fun <T> guardedCall(
    cert: Cert?,
    entryToken: String,
    dataType: String,
    apiId: Int,
    className: String,
    desc: String,
    params: Map<String, Any?>? = null,
    call: () -> T
): T {
    val context = CertContext(cert, entryToken, arrayOf(dataType), EntryCategory.BPEA_ENTRY.type, "Collect", apiId)
    context.addMethodParams(className, desc, params)
    return BaseAuthEntry.checkAndCall(context, call)
}
