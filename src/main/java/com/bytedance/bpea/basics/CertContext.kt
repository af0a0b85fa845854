package com.bytedance.bpea.basics

/**
 * One guarded call: the cert shown, the entry (token, data types, category, behaviour, API id),
 * the BPEA domain whose pipeline checks it, and extra info (method, params, ...).
 */
class CertContext @JvmOverloads constructor(
    val cert: Cert?,
    val entryToken: String?,
    dataTypes: Array<String>?,
    val entryCategory: String?,
    val behavior: String?,
    val apiId: Int,
    var domain: String = DEFAULT_DOMAIN
) {
    val entryDataTypes: Array<String>? = dataTypes

    val extraInfo: MutableMap<String, Any?> = mutableMapOf()

    override fun toString(): String {
        return "CertContext(token=${cert?.certToken()}, entry=$entryToken, types=${entryDataTypes?.toList()}, " +
            "category=$entryCategory, api=$apiId, domain=$domain, extra=$extraInfo)"
    }

    companion object {
        const val DEFAULT_DOMAIN = "bpea"
        const val KEY_CLASS_NAME = "className"
        const val KEY_METHOD_NAME = "methodName"
        const val KEY_PARAMS = "params"
        const val KEY_PRE_CHECK = "preCheck"
    }
}

fun CertContext.getExtraInfo(key: String): Any? = extraInfo[key]

/**
 * A pre-check only asks whether the call would pass; it is never sandboxed.
 */
fun CertContext.isPreCheck(): Boolean = extraInfo[CertContext.KEY_PRE_CHECK] == true

/**
 * Records the guarded method: its class (JVM internal name), its name with descriptor and its
 * arguments.
 */
fun addMethodParams(
    context: CertContext,
    fullClsName: String,
    fullDesc: String,
    params: Map<String, Any?>? = null
) {
    context.extraInfo[CertContext.KEY_CLASS_NAME] = fullClsName
    context.extraInfo[CertContext.KEY_METHOD_NAME] = fullDesc
    context.extraInfo[CertContext.KEY_PARAMS] = params
}

@JvmName("addMethodParamsTo")
fun CertContext.addMethodParams(fullClsName: String, fullDesc: String, params: Map<String, Any?>? = null) {
    addMethodParams(this, fullClsName, fullDesc, params)
}
