/*
 * Handles the SDK's open-schema request by passing only the deep link to UGDeepLinkHandler and
 * returning its Boolean result directly, without suspending; context, intent and continuation are
 * unused.
 */
package com.bytedance.lvpro.ug.providers;

import android.content.Context;
import android.content.Intent;

import com.bytedance.lv.ug.base.IOpenSchemaHandler;

import kotlin.coroutines.Continuation;

public final class UGOpenSchemaHandler implements IOpenSchemaHandler {
    @Override
    public Object openSchema(
        Context context,
        String deepLink,
        Intent intent,
        Continuation<? super Boolean> continuation
    ) {
        // 不依赖 context，直接交给 Native 处理。
        return UGDeepLinkHandler.openSchema(deepLink);
    }
}
