/*
 * Attribution service entry points: init with an optional dev key, and start with an optional key
 * and listener.
 */
package com.bytedance.vega.ug.attribute.api

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener

/**
 * Attribute service
 */
interface IAttributeService {

    fun init(context: Context, afDevKey: String? = null)

    fun start(context: Context, afStartKey: String? = null, listener: AppsFlyerRequestListener? = null)
}
