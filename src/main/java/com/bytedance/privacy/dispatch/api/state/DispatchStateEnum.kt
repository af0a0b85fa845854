/*
 * Pairs two dispatch states with string values and offers checks that compare a nullable raw
 * string against either one.
 */
package com.bytedance.privacy.dispatch.api.state

enum class DispatchStateEnum (var value : String) {
    ROW ("dispatch_row"),
    USTTP ("dispatch_usttp");

    companion object {
        fun isROW(value : String?) : Boolean {
            return value == ROW.value
        }
        fun isUSTTP(value : String?) : Boolean{
            return value == USTTP.value
        }
    }
}
