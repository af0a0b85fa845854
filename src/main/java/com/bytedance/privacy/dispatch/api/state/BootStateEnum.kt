/*
 * Defines the boot and normal states with their string values, plus null-tolerant checks comparing
 * a raw string against each.
 */
package com.bytedance.privacy.dispatch.api.state

enum class BootStateEnum (var value : String) {
    BOOT ("boot"),
    NORMAL ("normal");

    companion object {
        fun isBoot(value : String?) : Boolean {
            return value == BOOT.value
        }
        fun isNormal(value : String?) : Boolean{
            return value == NORMAL.value
        }
    }
}
