/*
 * Holds the result of one TNC dispatch: a success flag plus the final URL, its host, its path and
 * its query-free form. Every field is mutable and starts false or empty, and toString prints all
 * five.
 */
package com.bytedance.privacy.dispatch.monitor

data class TncDispatchResult(var isSuccess: Boolean = false,

                             var tncFinalUrl: String = "",

                             var tncHost: String = "",

                             var tncPath: String = "",
                             var tncUrlNoQuery: String = "") {

    override fun toString(): String {
        return "TncDispatchResult(isSuccess=$isSuccess, tncFinalUrl='$tncFinalUrl', tncHost='$tncHost', " +
            "tncPath='$tncPath', tncUrlNoQuery='$tncUrlNoQuery')"
    }
}
