/*
 * Helpers for bridge-call reports. One turns a JSON payload into a copy that keeps its nesting but
 * replaces each leaf with the simple class name of its value, so a report shows the shape of the
 * data instead of its content. The other asks a rule engine whether a call carries trace links and
 * records the links it finds into a report object. processJsonWithDFS works on a copy made by the
 * two deepCopy overloads. fillDataFlowIdParams builds the engine input with generateParams and
 * picks link-valued query entries with isLink. It writes the results through
 * inflateDataflowIdParams2Data, and nothing is kept between calls.
 */
package com.bytedance.pumbaa.hybrid.monitor.jsb

import android.net.Uri
import android.util.Log

import com.bytedance.pumbaa.hybrid.base.jsb.BridgeInfo
import com.bytedance.pumbaa.hybrid.inner.base.utils.SchemaFormatter
import com.bytedance.pumbaa.hybrid.inner.base.utils.jsonToMap
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService

import java.util.Stack
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

object JSBridgeUtils {

    /**
     * 先深复制, 再使用 DFS 遍历 json,
     * 并把 JSONObject 中的非容器值替换为其类型的简单类名, 出错时返回原始输入
     */
    fun processJsonWithDFS(input: JSONObject?): JSONObject? {
        // Any Throwable during the copy or the walk returns the original input unchanged, so on
        // failure callers get the unreduced data.
        try {
            if (input == null) {
                return input
            }
            // 深复制, 避免影响原有的数据
            val target = deepCopy(input)
            // An explicit stack replaces recursion, so deep nesting in the walk does not grow the
            // call stack. Nested containers are pushed and handled when popped, and their leaves
            // are rewritten in place.
            val stack = Stack<Any?>()
            stack.push(target)

            while (stack.isNotEmpty()) {
                // Example: {"a":"x","b":{"c":true}} ends as {"a":"String","b":{"c":"Boolean"}}.
                when (val current = stack.pop()) {
                    is JSONObject -> {
                        for (key in current.keys()) {
                            when (val value = current.opt(key)) {
                                null -> {
                                    current.put(key, "empty")
                                }

                                is JSONObject -> {
                                    stack.push(value)
                                }

                                is JSONArray -> {
                                    stack.push(value)
                                }

                                else -> {
                                    current.put(key, value.javaClass.simpleName)
                                }
                            }
                        }
                    }

                    is JSONArray -> {
                        // Elements are overwritten by index, so the length stays the same and
                        // every index in the loop stays valid.
                        val lens = current.length()
                        for (i in 0 until lens) {
                            val value = current.opt(i)
                            if (value is JSONObject) {
                                stack.push(value)
                            } else if (value is JSONArray) {
                                stack.push(value)
                            } else {
                                // A null element becomes "empty", and any other non-container
                                // becomes its class name.
                                current.put(i, value?.javaClass?.simpleName ?: "empty")
                            }
                        }
                    }
                }
            }
            // The returned object is the copy, and the caller's input is not modified.
            return target
        } catch (e: Throwable) {
            Log.e("BDSec.parseJsonDFS", "errored.", e)
            return input
        }
    }

    /**
     * 深复制 JSONObject
     */
    private fun deepCopy(src: JSONObject): JSONObject {
        // Nested objects and arrays are copied recursively so the walk can overwrite leaves
        // without touching the source. Leaf values are reused as they are. Unlike the walk, this
        // recursion is as deep as the nesting.
        val copiedJson = JSONObject()
        for (key in src.keys()) {
            var value = src.get(key)
            if (value is JSONObject) {
                value = deepCopy(value)
            } else if (value is JSONArray) {
                value = deepCopy(value)
            }
            copiedJson.put(key, value)
        }
        return copiedJson
    }

    /**
     * 深复制 JSONArray
     */
    private fun deepCopy(src: JSONArray): JSONArray {
        val copiedArray = JSONArray()
        for (i in 0 until src.length()) {
            var value = src.opt(i)
            if (value is JSONObject) {
                value = deepCopy(value)
            } else if (value is JSONArray) {
                value = deepCopy(value)
            }
            copiedArray.put(value)
        }
        return copiedArray
    }

    /**
     *  调用 ruler 进行规则引擎匹配, 以检查入参中是否包含 链路跟踪 ID
     */
    fun fillDataFlowIdParams(
        engine: IRuleEngineService?,
        bridgeInfo: BridgeInfo,
        data: JSONObject
    ) {
        // When engine is null, the chain below does nothing and data is left unchanged.
        val params = generateParams(bridgeInfo)
        // Only a validation with code 0, at least one strategy name and at least one rule result
        // is inspected.
        engine?.validate(params)?.takeIf { result ->
            result.code == 0 && result.strategyNames.isNotEmpty() && result.ruleResults.isNotEmpty()
        }?.let { result ->
            // 只关注 report 动作的规则
            for (ruleResult in result.ruleResults) {
                val rule = ruleResult.ruleModel
                // The action is read from the rule's result object, and only rules whose action is
                // exactly "report" and whose own code is 0 add anything.
                val ruleAction = ruleResult.result?.asJsonObject?.get("action")?.asString
                if (ruleResult.code == 0 && rule != null && ruleAction == "report") {
                    // celResult is used when it is a String, or when it is an array whose first
                    // element is a String. Any other type is ignored.
                    ruleResult.celResult?.let {
                        var celValue: String? = null
                        if (it is String) {
                            celValue = it
                        } else if (it is Array<*>) {
                            // An array whose runtime type is not a String array gives null and is
                            // skipped.
                            celValue = (it as? Array<String>)?.getOrNull(0)
                        }
                        // runCatching keeps a parse or format error in one value from stopping the
                        // loop over later rule results.
                        celValue?.runCatching {
                            var value: String? = null
                            if (this.startsWith("http")) {
                                // 获取到的是 url 直接使用
                                value = Uri.parse(this).buildUpon()
                                    .clearQuery().build().toString()
                                inflateDataflowIdParams2Data(
                                    data = data,
                                    key = rule.title,
                                    url = value
                                )
                            } else {
                                // 非 http 开头时, 使用 schema 格式化后检查 query 中的链接
                                var finalSchema = SchemaFormatter.format(this)
                                // For a non-http value, each query value that is a link is
                                // stripped of its query. The link is then set as the only query
                                // parameter, under its own key, on the outer value with its own
                                // query cleared. All of these write under the same rule title, so
                                // the last matching link wins.
                                finalSchema?.query?.let { queries ->
                                    for (q in queries) {
                                        val uri = q.value
                                        if (isLink(uri)) {
                                            // 如果 value 是链接, 则将去掉 query 的 value 作为 key 的参数添加到 URL 中
                                            val queryValue =
                                                Uri.parse(uri).buildUpon().clearQuery().build()
                                                    .toString()
                                            val url = Uri.parse(this).buildUpon().clearQuery()
                                                .appendQueryParameter(q.key, queryValue).toString()
                                            inflateDataflowIdParams2Data(
                                                data = data,
                                                key = rule.title,
                                                url = url
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 尝试将 key 和 url 放入 data 中
    private fun inflateDataflowIdParams2Data(data: JSONObject, key: String?, url: String) {
        // Without a rule title nothing is recorded.
        if (key == null) return
        // An existing dataflowIdParams object is reused, so several rules add up in one object,
        // and a repeated title overwrites the earlier url.
        val dataflowIdParams = data.opt(Constants.KEY_DATAFLOW_ID_PARAMS) as? JSONObject
            ?: JSONObject()
        dataflowIdParams.put(key, url)
        data.put(Constants.KEY_DATAFLOW_ID_PARAMS, dataflowIdParams)
    }

    // 判断给定字符串是否为一个链接
    private fun isLink(url: String?): Boolean {
        return url?.run {
            Pattern.compile("^(https?|http)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]")
                .matcher(this).find()
        } ?: false
    }

    private fun generateParams(bridgeInfo: BridgeInfo): MutableMap<String, Any?> {
        val params = mutableMapOf<String, Any?>()
        params["source"] = "rasp_monitor"
        // Any relativeViewType other than exactly "H5", null included, is sent as "lynx_jsb".
        params["type"] = if (bridgeInfo.relativeViewType == "H5") "web_jsb" else "lynx_jsb"
        // A formatting failure only drops the url fields, and the name, namespace and parameters
        // are still added.
        try {
            SchemaFormatter.format(bridgeInfo.url)?.let { schema ->
                params["url"] = schema.url
                params["scheme"] = schema.scheme ?: ""
                params["host"] = schema.domain ?: ""
                params["sl_domain"] = schema.slDomain ?: ""
                params["path"] = schema.path
                params["querys"] = schema.query
            }
        } catch (e: Throwable) {
            // url 解析失败时忽略 url 相关参数
        }
        params["jsb_name"] = bridgeInfo.name
        params["jsb_namespace"] = bridgeInfo.namespace
        // Parameters are added only when the params object has at least one key.
        bridgeInfo.params?.takeIf { it.length() > 0 }?.let {
            params["parameters"] = it.jsonToMap()
        }
        return params
    }
}
