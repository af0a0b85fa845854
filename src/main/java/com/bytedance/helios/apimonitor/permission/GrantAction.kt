package com.bytedance.helios.apimonitor.permission

/**
 * What the user did in a permission dialog.
 */
enum class GrantAction {
    Approve,
    Deny
}
