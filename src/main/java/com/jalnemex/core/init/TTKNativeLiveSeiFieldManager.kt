/*
 * Wraps SEI field values in TTKLiveSEIRequest objects and asks TTKOrbu whether to intercept them,
 * reporting the decision as an Int. The overloads differ only in the value type, each attaching
 * the dataflow id as the single header entry, and all of them pass through
 * shouldInterceptSeiField.
 */
package com.jalnemex.core.init

import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKLiveSEIRequest
import com.jalnemex.core.adapter.isBlock

object TTKNativeLiveSeiFieldManager {

    @JvmStatic
    private fun proceedSeiField(seiKey: String, seiValue: ByteArray, dataflowId: String): Int {
        // buildMap yields a read-only map whose only entry is "x-tt-dataflow-id".
        return shouldInterceptSeiField(TTKLiveSEIRequest(seiKey, seiValue, buildMap {
            put("x-tt-dataflow-id", dataflowId)
        }))
    }

    @JvmStatic
    private fun proceedSeiField(seiKey: String, seiValue: String, dataflowId: String): Int {
        return shouldInterceptSeiField(TTKLiveSEIRequest(seiKey, seiValue, buildMap {
            put("x-tt-dataflow-id", dataflowId)
        }))
    }

    @JvmStatic
    private fun proceedSeiField(seiKey: String, seiValue: Boolean, dataflowId: String): Int {
        return shouldInterceptSeiField(TTKLiveSEIRequest(seiKey, seiValue, buildMap {
            put("x-tt-dataflow-id", dataflowId)
        }))
    }

    @JvmStatic
    private fun proceedSeiField(seiKey: String, seiValue: Float, dataflowId: String): Int {
        return shouldInterceptSeiField(TTKLiveSEIRequest(seiKey, seiValue, buildMap {
            put("x-tt-dataflow-id", dataflowId)
        }))
    }

    @JvmStatic
    private fun proceedSeiField(seiKey: String, seiValue: Long, dataflowId: String): Int {
        return shouldInterceptSeiField(TTKLiveSEIRequest(seiKey, seiValue, buildMap {
            put("x-tt-dataflow-id", dataflowId)
        }))
    }

    // 放行返回值, 0(阻断) / 1(放行)
    @JvmStatic
    private fun shouldInterceptSeiField(request: TTKLiveSEIRequest): Int {
        val routing = TTKOrbu.shouldInterceptTTKRequest(request)
        // Any routing for which isBlock() is false maps to 1, not only an explicit allow.
        return if (routing.isBlock()) 0 else 1
    }


}
