/*
 * Immutable value pairing a uniqueId and markTag with the checkValue string.
 */
package com.bytedance.lvpro.ttp.util

data class TrafficCheckRule(
    val uniqueId: String,
    val markTag: String,
    val checkValue: String
)
