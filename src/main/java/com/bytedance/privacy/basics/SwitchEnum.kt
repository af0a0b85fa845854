package com.bytedance.privacy.basics

/**
 * A reported on/off value.
 */
enum class SwitchEnum {
    TRUE,
    FALSE
}
