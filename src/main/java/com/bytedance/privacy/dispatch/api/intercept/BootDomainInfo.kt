/*
 * Immutable record of a tnc domain and path with a time and count.
 */
package com.bytedance.privacy.dispatch.api.intercept

data class BootDomainInfo(
    val tncDomain: String,
    val path: String,
    val time: Long,
    val count: Long
)
