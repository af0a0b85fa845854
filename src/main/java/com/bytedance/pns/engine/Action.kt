/*
 * Holds one action from a rule result: its name, its id and two JSON strings that are merged into
 * a single parameter map.
 */
package com.bytedance.pns.engine

import org.json.JSONObject

class Action {
    private var _params: Map<String, Any?>? = null
    var computeResult: String? = null
    var configFixedParam: String? = null
    var name: String? = null
    var actionId: String? = null

    /**
     * The map is built on first read and then cached, so later changes to computeResult or
     * configFixedParam do not show up in it.
     */
    val params: Map<String, Any?>
        get() = _params ?: mergeJsonStringsToMap(computeResult, configFixedParam).also {
            _params = it
        }

    // Keys from the second JSON string override those from the first; unparsable input is skipped.
    private fun mergeJsonStringsToMap(
        jsonStr1: String?,
        jsonStr2: String?
    ): Map<String, Any?> {
        val resultMap = mutableMapOf<String, Any?>()

        // Each string is parsed in its own runCatching, so invalid first JSON does not stop the
        // second; for example {"a":1,"b":2} and {"b":3} give {a=1, b=3}.
        runCatching {
            val jsonObj1 = jsonStr1?.let { JSONObject(it) }
            jsonObj1?.let {
                for (key in it.keys()) {
                    resultMap[key] = it.opt(key)
                }
            }
        }

        runCatching {
            val jsonObj2 = jsonStr2?.let { JSONObject(it) }
            jsonObj2?.let {
                for (key in it.keys()) {
                    resultMap[key] = it.opt(key)
                }
            }
        }
        return resultMap
    }

    override fun toString(): String {
        // Reading params here triggers and caches the merge.
        return "Action(_params=${params}, computeResult=$computeResult, configFixedParam=$configFixedParam, name=$name, actionId=$actionId)"
    }

}
