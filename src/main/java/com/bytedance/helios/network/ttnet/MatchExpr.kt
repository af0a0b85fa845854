/*
 * Gson-mapped rule: integer scope, expression strings, integer match mode, and an allow flag that
 * defaults to true.
 */
package com.bytedance.helios.network.ttnet

import com.google.gson.annotations.SerializedName

class MatchExpr(@SerializedName("scope") var scope: Int,
    @SerializedName("exprs") var exprs: Array<String>,
    @SerializedName("match") var match: Int,
    @SerializedName("allow") var allow: Boolean = true) {
    /**
     * Plain integer codes; the two groups reuse the values 0 to 2.
     */
    companion object {
        const val URL = 0
        const val PATH = 2
        const val DOMAIN = 1

        const val START = 0
        const val EXACT = 2
        const val REGEX = 3
        const val END = 1
    }
}
