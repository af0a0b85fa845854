/*
 * Builds deep copies of org.json trees. safeJsonObject and safeJsonArray call each other for
 * nested JSONObject and JSONArray values and copy any other value as it is. Null input gives null.
 * If copying throws, the error is logged under the SettingsSDK tag and the original input is
 * returned, so callers may get back the uncopied object.
 */
package com.bytedance.news.common.settings.api;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject safeJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Iterator<String> it = json.keys();
        if (it == null) {
            // With no key iterator the input is returned uncopied.
            return json;
        }
        try {
            JSONObject result = new JSONObject();
            while (it.hasNext()) {
                String key = it.next();
                Object o = json.opt(key);
                if (o instanceof JSONObject) {
                    result.put(key, safeJsonObject((JSONObject) o));
                } else if (o instanceof JSONArray) {
                    result.put(key, safeJsonArray((JSONArray) o));
                } else {
                    result.put(key, o);
                }
            }
            return result;
        } catch (Throwable e) {
            Log.e("SettingsSDK", "safeJsonObject error, message: " + e.getMessage());
            return json;
        }
    }

    public static JSONArray safeJsonArray(JSONArray json) {
        if (json == null) {
            return null;
        }
        int count = json.length();
        // An empty array is returned as is, not copied, so the caller shares it with the input.
        if (count == 0) {
            return json;
        }
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < count; i++) {
                // get throws JSONException for a missing or null slot, which sends the whole array
                // to the fallback that returns the input.
                Object o = json.get(i);
                if (o instanceof JSONObject) {
                    array.put(safeJsonObject((JSONObject) o));
                } else if (o instanceof JSONArray) {
                    array.put(safeJsonArray((JSONArray) o));
                } else {
                    array.put(o);
                }
            }
            return array;
        } catch (Throwable e) {
            Log.e("SettingsSDK", "safeJsonArray error, message: " + e.getMessage());
            return json;
        }
    }

}
