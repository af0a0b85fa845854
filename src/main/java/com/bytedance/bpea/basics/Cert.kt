package com.bytedance.bpea.basics

/**
 * A certificate that a caller shows for a guarded API: its token, its type and the custom info
 * that goes to the policy decision.
 */
interface Cert {
    fun certToken(): String

    fun certType(): String? = null

    fun customInfo(): Map<String, Any?>? = null
}

/**
 * A cert known by token, bound to the dataflow id it serves.
 */
data class DataflowCert(
    private val token: String,
    private val type: String?,
    private val custom: Map<String, Any?>?,
    val dataflowId: Int?
) : Cert {
    override fun certToken(): String = token
    override fun certType(): String? = type
    override fun customInfo(): Map<String, Any?>? = custom
}

const val CERT_TYPE_TOKEN = "token"

/**
 * The cert of [token] for dataflow [dataflowId].
 */
fun findCert(token: String, dataflowId: Int): Cert = DataflowCert(token, CERT_TYPE_TOKEN, null, dataflowId)

/**
 * The same cert, bound to [dataflowId] (null unbinds it).
 */
fun setDataflowID(cert: Cert, dataflowId: Int?): Cert =
    DataflowCert(cert.certToken(), cert.certType(), cert.customInfo(), dataflowId)

fun Cert.getDataflowID(): Int? = (this as? DataflowCert)?.dataflowId ?: customInfo()?.get("dataflow_id") as? Int
