/*
 * Removes the query from a hierarchical Uri by rebuilding it, and returns opaque URIs, or any that
 * fail to rebuild, unchanged as strings.
 */
@file:JvmName("WebRouterMonitorKt")

package com.bytedance.privacy.sandbox.channel.webrouter.monitor

import android.net.Uri

fun Uri.getUriWithoutQuery(): String {
    // Opaque URIs such as mailto:x are returned whole.
    return if (isHierarchical.not()) {
        this.toString()
    } else {
        try {
            val builder = buildUpon()
            builder.clearQuery()
            builder.build().toString()
        } catch (e: Throwable) {
            this.toString()
        }
    }
}
