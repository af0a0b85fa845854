package com.bytedance.privacy.sandbox.api.active

/** The user action an activation run is made for; its name is sent in the SDK context. */
enum class OrbuUserAction {
    COLD_BOOT,
}
