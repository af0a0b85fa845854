package com.bytedance.privacy.basics

/**
 * Gives the logged-in user's id; asked each time it is needed, so a login change is seen.
 */
interface IUserIdGetter {
    fun getUserId(): String
}
