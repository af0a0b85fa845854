/*
 * Holds two shared string constants, replace_hit_types and replace_hit_keys.
 */
package com.bytedance.lvpro.ttp

object NetworkMonitorUtil {
    const val REPLACE_HIT_TYPES: String = "replace_hit_types"
    const val REPLACE_HIT_KEYS: String = "replace_hit_keys"
}
