/*
 * Builds an Evaluation tree from manifest JSON: numbers become literals, strings become
 * references, and objects with a method and args become operator nodes. Each new node's parse is
 * then called, which recurses back here for its operands, so errors collect in the shared
 * ManifestV1ParseInfo and a failed node comes back as null.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

object EvalFactory {
    fun createAndParse(eval: Any?, parseError: ManifestV1ParseInfo): Evaluation? {
        val evaluation: Evaluation? = when (eval) {
            null -> {
                parseError.catchError("evaluation is null, eval: $eval")
                null
            }
            is Number -> {
                // parse LiteralNumber
                LiteralNumber(eval)
            }
            is String -> {
                // parse ReferenceValue
                ReferenceValue(eval)
            }
            is JSONObject -> {
                // parse One of all supported operators
                val method = eval.optString("method")
                // A missing args key returns null at once, skipping both the method check and
                // parse.
                val opArgs = eval.opt("args")
                if (opArgs == null) {
                    parseError.catchError("`args` is missing, eval: $eval")
                    return null
                }
                when (method) {
                    "exist" -> {
                        Exist(opArgs)
                    }
                    "minus" -> {
                        Minus(opArgs)
                    }
                    "duration" -> {
                        Duration(opArgs)
                    }
                    "add" -> {
                        Add(opArgs)
                    }
                    "min" -> {
                        Min(opArgs)
                    }
                    "max" -> {
                        Max(opArgs)
                    }
                    else -> {
                        // Unknown methods are reported, including the empty name that optString
                        // gives when the method key is missing.
                        parseError.catchError("method `$method` is not support, eval: $eval")
                        null
                    }
                }
            }
            else -> null
        }
        // only a non-null evaluation is parsed; a failed parse yields null
        return if (evaluation?.parse(parseError) != false) evaluation else null
    }
}
