package com.bytedance.helios.network.api.service

/**
 * A replacement: with target "value" the entry keeps its key and gets this value; with target
 * "key" the entry keeps its value under this key.
 */
data class ReplaceConfig(var value: String, var target: String = "value")
