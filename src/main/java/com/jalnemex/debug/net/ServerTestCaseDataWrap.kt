/*
 * Lets Gson read the JSON array under info_list as ServerTestCase objects.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class ServerTestCaseDataWrap(
    @SerializedName("info_list")
    val infoList: List<ServerTestCase>
)
