/*
 * Builds a ManifestV1 from manifest JSON, holding its name, version, bid allow list, attributes,
 * metric evaluations and extends list. fromText only turns text into a JSONObject and hands it to
 * fromJson. fromJson fills the manifest one step at a time and records problems in its parseInfo
 * instead of throwing. A thrown error stops the remaining steps, but the partly filled manifest is
 * still returned. Metric evaluations are built through EvalFactory, and BidACL holds the bid allow
 * rule.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object ManifestV1Parser {

    /**
     * Key constants, the naming rule: ${TYPE}_${NAME}
     */
    const val KEY_MDM_LIST = "mdms"

    const val KEY_MDM_BID_ALLOW_LIST = "bid_allow_list"

    const val KEY_MDMO_NAME = "name"

    const val KEY_MDMO_VERSION = "version"

    const val KEY_MDMO_BID_ALLOW_LIST = "bid_allow_list"

    const val KEY_MDMO_ATTRIBUTES = "attributes"

    const val KEY_MDMO_METRICS = "metrics"

    const val KEY_MDMO_EXTENDS = "extends"

    const val TAG = "MDMDocumentParser"

    fun fromText(docText: String): ManifestV1 {
        // If the text is not valid JSON, the exception is swallowed and a fresh ManifestV1 is
        // returned without recording any error here.
        val obj = runCatching { JSONObject(docText) }.getOrNull() ?: return ManifestV1()
        return fromJson(obj)
    }

    fun fromJson(json: JSONObject): ManifestV1 {
        val mdmo = ManifestV1()
        try {
            // A missing or blank name returns at once, so every later field keeps its default and
            // the error log at the end is skipped.
            mdmo.name = json.optString(KEY_MDMO_NAME, "").let {
                if (it.isNullOrBlank()) {
                    mdmo.parseInfo.catchError("Bad mdm document, `name` field is missing")
                    return mdmo
                }
                it
            }

            // This is -1 when the version is absent or not numeric.
            mdmo.version = json.optLong(KEY_MDMO_VERSION, -1)
            // The raw value is passed on, so the string "all", an array of bids or any other value
            // each get their own handling in BidACL.
            mdmo.bidAcl = BidACL(json.opt(KEY_MDM_BID_ALLOW_LIST))

            // The array form maps each name to itself, e.g. ["a","b"] gives a→a and b→b. The
            // object form maps key to string value, e.g. {"a":"x"} gives a→x. Any other type is
            // ignored without an error.
            json.opt(KEY_MDMO_ATTRIBUTES).let { attrParam ->
                if (attrParam is JSONArray) {
                    val len = attrParam.length()
                    for (x in 0 until len) {
                        val attrName = attrParam.optString(x, "")
                        if (attrName.isNullOrBlank()) {
                            mdmo.parseInfo.catchError("Bad mdm document, `attribute` field is an array and the element can not be empty")
                            continue
                        }
                        mdmo.attributes[attrName] = attrName
                    }
                } else if (attrParam is JSONObject) {
                    for (k in attrParam.keys()) {
                        val v = attrParam.optString(k)
                        if (v.isNullOrBlank()) {
                            mdmo.parseInfo.catchError("Bad mdm document, `attribute` name is empty")
                            continue
                        }
                        mdmo.attributes[k] = v
                    }
                }
            }

            // getJSONArray throws when metrics is missing or not an array, so the message is
            // recorded and metric parsing is skipped.
            json.runCatching { getJSONArray(KEY_MDMO_METRICS) }.onFailure {
                mdmo.parseInfo.catchError("JSON: ${it.message}")
            }.getOrNull()?.let { jaMetrics ->
                val len = jaMetrics.length()
                for (x in 0 until len) {
                    // A non-object element or a missing name throws here, which jumps to the outer
                    // catch and also skips the extends step.
                    val metric = jaMetrics.getJSONObject(x)
                    val name = metric.getString(KEY_MDMO_NAME)
                    val eval = metric.optJSONObject("eval")
                    if (name.isNullOrBlank()) {
                        mdmo.parseInfo.catchError("`name` field is missing at metric #$x")
                    }
                    if (eval == null) {
                        mdmo.parseInfo.catchError("`eval` field is missing at metric #$x")
                    }

                    // Only evaluations the factory returns are stored, keyed by metric name, and a
                    // repeated name overwrites the earlier one.
                    EvalFactory.createAndParse(eval, mdmo.parseInfo)?.also {
                        mdmo.metrics[name] = it
                    }
                }
            }

            // Extends is optional, and blank entries are dropped without an error.
            json.optJSONArray(KEY_MDMO_EXTENDS)?.let {
                for (x in 0 until it.length()) {
                    val y = it.optString(x)
                    if (!y.isNullOrBlank()) {
                        mdmo.extends.add(y)
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // The full stack trace becomes the parse error, so the caller still sees why parsing
            // stopped.
            mdmo.parseInfo.catchError(Log.getStackTraceString(t))
        }

        // The collected parse info is logged only when errors were recorded.
        if (mdmo.containsError()) {
            Log.e(TAG, mdmo.parseInfo.toString())
        }
        return mdmo
    }

    /**
     * Holds which bids are allowed, either all of them through the string "all" or only the string
     * entries of a JSON array.
     */
    class BidACL(obj: Any? = null) {
        var allowAll: Boolean = false
        val allowList: MutableList<String> = mutableListOf()

        init {
            if (obj != null) {
                // Only the exact string "all" sets allowAll. In an array, non-string items are
                // skipped, e.g. ["a",1,"b"] gives [a, b].
                allowAll = (obj is String) && obj == "all"
                when (obj) {
                    is JSONArray -> {
                        for (x in 0 until obj.length()) {
                            val item = obj.get(x)
                            if (item is String) {
                                allowList.add(item)
                            }
                        }
                    }
                    else -> {
                        /* do nothing */
                    }
                }
            }
        }

        /**
         * @return true if it's allowed anyway
         */
        fun isAllowed(bid: String?): Boolean {
            if (allowAll) {
                return true
            }
            // A null bid is never in the list, so it passes only when allowAll is set.
            return allowList.contains(bid)
        }
    }
}
