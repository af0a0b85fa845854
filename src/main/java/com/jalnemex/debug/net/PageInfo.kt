/*
 * Paging window, offset plus limit, sent as the page object.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class PageInfo(
    @SerializedName("offset") val offset: Int,
    @SerializedName("limit") val limit: Int
)
