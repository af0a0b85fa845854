/*
 * Converts an Android Uri into an App2AppUri. Host and path are dropped when App2AppManager says
 * the scheme skips detail.
 */
@file:JvmName("App2AppUriKt")

package com.bytedance.pumbaa.app2app.data

import android.net.Uri
import com.bytedance.pumbaa.app2app.App2AppManager

fun Uri?.toApp2AppUri(): App2AppUri? {
    this ?: return null

    // Opaque URIs get null query pairs, because the Uri query methods throw on them.
    val kvList = if (this.isOpaque) {
        null
    } else {
        mutableListOf<KV>().apply {
            queryParameterNames?.forEach {
                add(KV(it, getQueryParameter(it)))
            }
        }
    }

    return if (App2AppManager.isSkipDetailScheme(this.scheme)) {
        App2AppUri(this.scheme, null, null, kvList)
    } else {
        App2AppUri(this.scheme, this.host, this.path, kvList)
    }
}
