/*
 * Settings model holding the monitoring skip lists, split by package name, scheme and action.
 */
package com.bytedance.privacy.sandbox.api.channel.app2app

import com.google.gson.annotations.SerializedName

/**
 * Each default builds a new empty mutable list per instance, so default instances never share a
 * list.
 */
data class MonitorSkipList(
    @SerializedName("pkg_name_skip_list")
    var pkgNameSkipList: MutableList<String> = mutableListOf(),

    @SerializedName("scheme_skip_list")
    var schemaSkipList: MutableList<String> = mutableListOf(),

    @SerializedName("action_skip_list")
    var actionSkipList: MutableList<String> = mutableListOf()
)
