/*
 * Names event scenes; one is declared, a store country code change.
 */
package com.bytedance.privacy.region.api

enum class EventSceneEnum {
    STORE_COUNTRY_CODE_CHANGED
}
