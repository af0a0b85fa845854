/*
 * Gson-mapped switch; "enable" defaults to true, which turns the service on.
 */
package com.bytedance.helios.apimonitor.permission

import com.google.gson.annotations.SerializedName

data class PermissionPopUpConfig(@SerializedName("enable") val enable: Boolean = true)
