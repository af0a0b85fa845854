/*
 * Implements IAttributeService by passing each call unchanged to AppsFlyerHelper, so the dev key
 * and the start key with its optional listener go to the same helper.
 */
package com.bytedance.vega.ug.attribute.impl

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.bytedance.vega.ug.attribute.api.IAttributeService
import com.bytedance.vega.ug.attribute.helper.AppsFlyerHelper

internal object AttributeServiceImpl : IAttributeService {

    override fun init(context: Context, afDevKey: String?) {
        AppsFlyerHelper.init(context, afDevKey)
    }

    override fun start(
        context: Context,
        afStartKey: String?,
        listener: AppsFlyerRequestListener?
    ) {
        AppsFlyerHelper.start(context, afStartKey, listener)
    }


}
