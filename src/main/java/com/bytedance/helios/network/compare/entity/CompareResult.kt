/*
 * Holds one old-versus-new comparison and turns it into the JSON pieces an event report needs. The
 * differences are computed once at construction by asking the new model to compare itself with the
 * old one, and isMatch and the report builders all read that stored result. getCategory, getMetric
 * and getExtra each build a fresh JSONObject for a report type. They fill it only for the types
 * they handle and return it empty otherwise, writing absent values as the string "pns-null".
 */
package com.bytedance.helios.network.compare.entity

import com.bytedance.helios.network.compare.PNSAspectCompareManager
import org.json.JSONObject

class CompareResult(private val oldArchModel: PNSNetworkCompareModel, private val newArchModel: PNSNetworkCompareModel, private val consumeModel: PNSNetworkConsumeModel) {

    /**
     * Computed once when the object is built; a null or empty map counts as a match.
     */
    var diffs: Map<String, Any?>? = newArchModel.compare(oldArchModel)

    fun isMatch(): Boolean {
        return diffs == null || diffs!!.isEmpty()
    }

    fun getCategory(type: String): JSONObject {
        val category = JSONObject()
        // The cost type carries only identifiers; the result type also carries request context,
        // both architectures' fuse and modify flags, and the names of the differing fields.
        if (type == PNSAspectCompareManager.TYPE_COMPARE_COST) {
            //对比成本 apm 上报字段
            category.put("stat_type", type)
            category.put("trigger_id", newArchModel.triggerId ?: "pns-null")
            category.put("strategy_version", newArchModel.version ?: "pns-null")
        } else if (type == PNSAspectCompareManager.TYPE_COMPARE_RESULT) {
            //管控结果对比 apm 上报字段
            category.put("is_matched", isMatch())
            category.put("perf_type", type)
            category.put("trigger_id", newArchModel.triggerId ?: "pns-null")
            category.put("strategy_version", newArchModel.version ?: "pns-null")
            category.put("domain", consumeModel.domain ?: "pns-null")
            category.put("scheme", consumeModel.scheme ?: "pns-null")
            category.put("hybrid_is_isolate", consumeModel.hybridIsIsolate ?: "pns-null")
            category.put("event_source", consumeModel.eventSource ?: "pns-null")
            category.put("store_region", consumeModel.storeRegion ?: "pns-null")
            category.put("dfid", consumeModel.dfid ?: "pns-null")
            category.put("old_arch_is_fuse", oldArchModel.isFuse)
            category.put("new_arch_is_fuse", newArchModel.isFuse)
            category.put("old_arch_is_modify", oldArchModel.isModify)
            category.put("new_arch_is_modify", newArchModel.isModify)
            // Only the differing keys go into the category; the full map goes into the extra
            // object as diff_details.
            category.put("diffs", if (diffs != null) diffs!!.keys else "pns-null")
        }
        return category
    }

    fun getExtra(type: String): JSONObject {
        val extra = JSONObject()
        // Only the result type has extras; for the cost type, or any unknown type, this returns an
        // empty object.
        if (type == PNSAspectCompareManager.TYPE_COMPARE_RESULT) {
            //管控结果对比 apm 上报字段
            extra.put("query_fields", consumeModel.queryFields ?: "pns-null")
            extra.put("header_fields", consumeModel.headerFields ?: "pns-null")
            extra.put("old_arch_query_fields", oldArchModel.query?.keys ?: "pns-null")
            extra.put("old_arch_header_fields", oldArchModel.header?.keys ?: "pns-null")
            extra.put("new_arch_query_fields", newArchModel.query?.keys ?: "pns-null")
            extra.put("new_arch_header_fields", newArchModel.header?.keys ?: "pns-null")
            extra.put("diff_details", diffs ?: "pns-null")
            extra.put("url", consumeModel.url ?: "pns-null")
            // The reason is taken from the old-architecture model only.
            extra.put("reason", if (oldArchModel.reason == null) "pns-null" else oldArchModel.reason)
        }
        return extra
    }

    fun getMetric(type: String): JSONObject {
        val metric = JSONObject()
        // Result reports carry no metrics, so an empty object is returned for them; only the cost
        // type gets both architectures' costTimeMills values.
        if (type == PNSAspectCompareManager.TYPE_COMPARE_RESULT) {
            // 无
        } else if (type == PNSAspectCompareManager.TYPE_COMPARE_COST) {
            //对比成本 apm 上报字段
            metric.put("old_cost", oldArchModel.costTimeMills)
            metric.put("new_cost", newArchModel.costTimeMills)
        }
        return metric
    }

    override fun toString(): String {
        // Used by doCompare's mismatch log; toString(2) indents nested keys by two spaces, and any
        // failure while building the JSON yields an empty string instead of propagating.
        try {
            val result = JSONObject()
            result.put("oldArchModel", oldArchModel)
            result.put("newArchModel", newArchModel)
            result.put("consumeModel", consumeModel)
            return result.toString(2)
        } catch (ignore: Throwable) {
            return ""
        }
    }


}
