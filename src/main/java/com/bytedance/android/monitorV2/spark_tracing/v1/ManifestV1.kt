package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

class ManifestV1 {
    var name = ""
    var version: Long = -1L
    val parseInfo = ManifestV1ParseInfo()
    internal val metrics = mutableMapOf<String, Evaluation>()
    internal val attributes = mutableMapOf<String, String>()
    internal val extends = mutableSetOf<String>()
    internal var bidAcl = ManifestV1Parser.BidACL()

    /**
     * Take a set of property keys as input, and calculate with this set of manifests
     *
     * @param manifests set of current manifests, also used as a lookup table for other manifests
     * @param ns properties of current requests
     * @param debug if debug set to true, will output each metric's result, evaluation, type and parameter values
     *
     * @return properties of current request that can be exposed
     */
    @Suppress("PrivatePropertyName")
    fun calc(manifests: List<ManifestV1>, ns: JSONObject, debug: Boolean = false): JSONObject =
        calc(manifests, ns, debug, mutableSetOf())

    private fun calc(manifests: List<ManifestV1>, ns: JSONObject, debug: Boolean, visiting: MutableSet<String>): JSONObject {
        visiting.add(name)
        val output = JSONObject()
        // Calc metrics
        metrics.keys.forEach {
            try {
                // A metric that throws is left out of the output, so the other metrics still
                // appear.
                val result: Long? = metrics[it]?.calc(ns)
                if (debug) {
                    val info = JSONObject()
                    info.putOpt("_ret", result)
                    info.putOpt("_eval", metrics[it]?.params)
                    info.putOpt("_type", metrics[it]?.type)
                    info.putOpt("_paramValues", metrics[it]?.paramValues)
                    output.putOpt(it, info)
                } else {
                    // putOpt ignores a null value, so a null result leaves the key absent.
                    output.putOpt(it, result)
                }
            } catch (t: Throwable) {
                // a failing metric is skipped
            }
        }
        // Calc attributes
        attributes.forEach { (key, outputKey) ->
            try {
                // Attributes run after metrics, so an attribute with the same output key as a
                // metric replaces it; a missing ns key adds nothing.
                output.putOpt(outputKey, ns.opt(key))
            } catch (t: Throwable) {
                // a failing attribute is skipped
            }
        }
        // Calc extends
        if (extends.isNotEmpty()) {
            // Extended outputs are merged last and replace keys set above; only the first manifest
            // with a matching name is used.
            extends.forEach { extendedName ->
                if (extendedName != name && extendedName !in visiting) {
                    manifests.firstOrNull {
                        it.name == extendedName
                    }?.let {
                        // The debug flag is passed on, so extended metrics use the same output
                        // shape.
                        val eOutput = it.calc(manifests, ns, debug, visiting)
                        for (key in eOutput.keys()) {
                            output.putOpt(key, eOutput.opt(key))
                        }
                    }
                }
            }
        }

        visiting.remove(name)
        return output
    }

    /**
     * Parse errors are collected in parseInfo.
     */
    fun containsError() = parseInfo.errors.isNotEmpty()
}
