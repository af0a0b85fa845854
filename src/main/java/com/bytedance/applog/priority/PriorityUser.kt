/*
 * Holds one user's identifiers along with login, auth and type values.
 */
package com.bytedance.applog.priority

data class PriorityUser(
    val uuid: String?,
    val userId: Long,
    val userIsLogin: Int,
    val userIsAuth: Int,
    val userType: Int,
    val uid: Long,
)
