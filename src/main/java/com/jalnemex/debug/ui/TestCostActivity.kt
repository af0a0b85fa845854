/*
 * Builds a cost-test screen prefilled with a sample payload and a count of 100. On each press, the
 * payload is parsed with Gson and the same request goes through TTKOrbu's interceptor the given
 * number of times on the calling thread. Each run's time and status code are then listed under a
 * summary of the average, minimum, maximum and blocked runs.
 */
package com.jalnemex.debug.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.debug.databinding.SandboxActivityTestCostBinding
import com.jalnemex.debug.showToast

/**
 * Cost test: runs one network payload ({"dfid", "method", "url"}) through the sandbox N times and
 * lists the time of each run.
 */
class TestCostActivity : AppCompatActivity() {

    private lateinit var binding: SandboxActivityTestCostBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SandboxActivityTestCostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.etDirectPayload.setText(
            """{
    "dfid": "671088641",
    "method": "GET",
    "url": "https://adjust.com"
}"""
        )
        binding.etExecuteCount.setText("100")
        binding.btnExecute.setOnClickListener { execute() }
    }

    private fun execute() {
        // A JSON syntax error becomes a toast, and the run is skipped.
        val payload = try {
            Gson().fromJson(binding.etDirectPayload.text.toString(), CostPayload::class.java)
        } catch (e: Throwable) {
            showToast("parse payload error:${e.message}")
            return
        }
        // Gson returns null for empty input, so an empty payload field ends here.
        if (payload == null) {
            showToast("payload is empty")
            return
        }
        val count = binding.etExecuteCount.text.toString().toIntOrNull()
        // Non-numbers, zero and negative counts stop the run before any request is sent.
        if (count == null || count <= 0) {
            showToast("execute count must be a positive number")
            return
        }
        val costs = FloatArray(count)
        val lines = ArrayList<String>(count)
        var blocked = 0
        for (i in 0 until count) {
            val start = System.nanoTime()
            // Missing fields become empty strings. The request has no headers or body, and the
            // dfid goes into the trace context under x-tt-dataflow-id.
            val response = TTKOrbu.shouldInterceptTTKRequest(
                TTKNetworkRequest(
                    payload.url ?: "",
                    payload.method ?: "",
                    null,
                    null,
                    mutableMapOf("x-tt-dataflow-id" to (payload.dfid ?: ""))
                )
            )
            // Nanoseconds are converted to milliseconds as a float, e.g. 1,250,000 ns gives 1.25
            // ms.
            costs[i] = (System.nanoTime() - start) / 1_000_000f
            if (isBlock(response)) blocked++
            lines.add("#${i + 1}  ${"%.3f".format(costs[i])} ms  code:${getStatusCode(response)}")
        }
        // count is at least 1 here, so min and max always have an element.
        binding.tvTestResult.text = "count:$count  avg:${"%.3f".format(costs.average())} ms  " +
                "min:${"%.3f".format(costs.min())} ms  max:${"%.3f".format(costs.max())} ms  blocked:$blocked"
        binding.listTestResult.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, lines)
    }

    data class CostPayload(val dfid: String?, val method: String?, val url: String?)
}
