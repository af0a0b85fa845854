/*
 * Reports a handle_deeplink attribution event through the AppsFlyer helper singleton. It sends the
 * deep link as text, the current media source and an entrance field, and it logs and swallows any
 * failure so callers never see an exception.
 */
package com.bytedance.lvpro.ug;

import android.net.Uri;
import android.util.Log;

import com.bytedance.vega.ug.attribute.helper.AppsFlyerHelper;
import com.bytedance.vega.ug.attribute.helper.AttributeType;

import org.json.JSONObject;

/**
 * 归因助手
 *
 * <p>只处理归因领域逻辑（AppsFlyer 事件上报）。
 */
public final class AttributionHelper {
    private static final String TAG = "AttributionHelper";

    private AttributionHelper() {}

    /**
     * 上报归因事件
     *
     * <p>上报 handle_deeplink 事件到 AppsFlyer
     */
    public static void reportAttributionEvent(Uri uri, String entrance) {
        Log.d(TAG, "reportAttributionEvent: uri=" + uri + ", entrance=" + entrance);
        try {
            JSONObject fields = new JSONObject();
            fields.put("entrance", entrance);
            // A null media source is replaced with an empty string before reporting.
            String media = AppsFlyerHelper.INSTANCE.getMediaSource();
            if (media == null) {
                media = "";
            }
            // A null uri makes toString throw, and the Throwable catch turns that into a logged
            // failure.
            AppsFlyerHelper.INSTANCE.reportAFEvent(
                    AttributeType.HANDLE_DEEPLINK, uri.toString(), media, fields
            );
            Log.i(TAG, "reportAttributionEvent success");
        } catch (Throwable t) {
            Log.e(TAG, "reportAttributionEvent failed", t);
        }
    }
}
