/*
 * Pulls the ids under __applog_cp_ids from a JSON object, accepting one non-empty string or an
 * array of strings, and exposes an object's keys as a lazy sequence.
 */
package com.bytedance.applog.params.extract

import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils {

    /**
     * 特殊 key __applog_cp_ids
     */
    const val KEY_CP_IDS = "__applog_cp_ids"

    /**
     * 提取 __applog_cp_ids
     */
    fun extractCpIds(target: JSONObject?): List<String> {
        target ?: return emptyList()
        val idsRaw = target.opt(KEY_CP_IDS) ?: return emptyList()
        // An empty string fails this check and the cast below, so it yields an empty list.
        if (idsRaw is String && idsRaw.isNotEmpty()) {
            return listOf(idsRaw)
        }
        val array = idsRaw as? JSONArray ?: return emptyList()
        return ArrayList<String>(array.length()).apply {
            for (i in 0 until array.length()) {
                // Non-string and empty array items are skipped, so ["a", 1, ""] gives ["a"].
                val item = array.opt(i) as? String ?: continue
                if (item.isNotEmpty()) {
                    add(item)
                }
            }
        }
    }

    /**
     * 返回 obj 所有 key 的序列
     */
    fun keysOf(obj: JSONObject): Sequence<String> = sequence { for (k in obj.keys()) yield(k) }
}
