/*
 * Generic Serializable response envelope holding an error code, error tip and typed payload.
 */
package com.bytedance.vega.ug.attribute.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NTResponse<T>(
    @SerializedName("err_no")
    val errNo: String = "",
    @SerializedName("err_tips")
    val errTips: String = "",
    @SerializedName("data")
    val data: T
) : Serializable {
    /**
     * Only the exact string "0" counts as success.
     */
    fun success(): Boolean = errNo == "0"
}
