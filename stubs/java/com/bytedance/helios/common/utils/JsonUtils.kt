// Stand-in for the Helios SDK's JSON helpers (com.bytedance.helios.common.utils), not published:
// any value as JSON text through Gson.
@file:JvmName("JsonUtils")
package com.bytedance.helios.common.utils

import com.google.gson.Gson

private val gson = Gson()

fun Any?.toJsonString(): String = gson.toJson(this)
