/*
 * Holds a latitude and longitude pair, each kept as a string.
 */
package com.bytedance.bpea.entry.api.location.sdk

data class EncryptLocation(val latitude: String, val longitude: String)
