/*
 * Holds one request's captured fields and compares a new-architecture result against an
 * old-architecture result. The comparison builds a map keyed by field name, each value pairing
 * this object's value with the old one. It checks identity first, then the fuse flag, then URL
 * parts and selected query fields, and finally one header.
 */
package com.bytedance.helios.network.compare.entity

data class PNSNetworkCompareModel(
    var uniqueId: String?,
    var invokeId: String?,
    var triggerId: String?,
    var isNewArch: Boolean,
    var version: Int?,
    var isFuse: Boolean,
    var scheme: String?,
    var domain: String?,
    var path: String?,
    var query: Map<String, Any?>?,
    var header: Map<String, Any?>?,
    var url: String?,
    var costTimeMills: Long?,
    var isModify: Boolean,
    var reason: Any? = null,
) {
    /**
     * Returns null when the two records are not the same request, and an empty map when nothing
     * reportable differs. Null header maps, and null query maps when the urls differ, are replaced
     * with empty mutable maps on both objects, so calling this changes them.
     */
    fun compare(oldArchResult: PNSNetworkCompareModel): Map<String, Any?>? {
        // Uses ==, so two null ids count as equal and still match.
        if (oldArchResult.uniqueId != this.uniqueId) {
            return null
        }
        if (oldArchResult.triggerId != this.triggerId) {
            return null
        }
        val diff = mutableMapOf<String, Any?>()

        if (oldArchResult.isFuse != this.isFuse) {
            // The new value comes first and the old value second, e.g. [true, false] when only
            // this one is fused.
            diff["isFuse"] = listOf(this.isFuse, oldArchResult.isFuse)
        }
        // A fused old result ends the comparison, so only an isFuse entry can appear. A fused new
        // result with an unfused old one still goes on.
        if (oldArchResult.isFuse) {
            return diff
        }

        // URL parts and query fields are compared only when the full url strings differ.
        if (oldArchResult.url != this.url) {
            if (oldArchResult.scheme != this.scheme) {
                diff["scheme"] = listOf(this.scheme, oldArchResult.scheme)
            }
            if (oldArchResult.domain != this.domain) {
                diff["domain"] = listOf(this.domain, oldArchResult.domain)
            }
            if (oldArchResult.path != this.path) {
                diff["path"] = listOf(this.path, oldArchResult.path)
            }
            // Null maps are made non-null so the !! below cannot throw.
            this.query = this.query ?: mutableMapOf()
            oldArchResult.query = oldArchResult.query ?: mutableMapOf()
            // Only differences in device identifier query fields are reported
            findDifferences(this.query!!, oldArchResult.query!!).filter {
                it.key in listOf(
                    "openudid",
                    "cdid",
                    "udid",
                    "install_id",
                    "clientudid",
                    "google_aid",
                    "sim_serial_number"
                )
            }.let {
                if (!it.isNullOrEmpty()) {
                    // The "query:" prefix keeps these keys apart from top-level field names and
                    // header entries.
                    it.entries.forEach { (key, value) ->
                        diff["query:$key"] = value
                    }
                }
            }
        }

        this.header = this.header ?: mutableMapOf()
        oldArchResult.header = oldArchResult.header ?: mutableMapOf()

        // The header check runs whether or not the urls matched, and only x-tt-referer is
        // reported.
        findDifferences(this.header!!, oldArchResult.header!!).filter {
            it.key in listOf("x-tt-referer")
        }.let {
            if (!it.isNullOrEmpty()) {
                it.entries.forEach { (key, value) ->
                    diff["header:$key"] = value
                }
            }
        }
        return diff
    }

}
