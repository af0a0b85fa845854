/*
 * Pairs the base and extra config string lists: activation passes only the base list to native
 * code, and getConfigProvider merges the extras.
 */
package com.bytedance.pns.engine

class ConstPoolConfig(
    var baseConfigs: List<String>?,
    var extraConfig: List<String>?,
)
