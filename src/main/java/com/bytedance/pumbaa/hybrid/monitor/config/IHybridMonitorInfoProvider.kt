/*
 * Copies every provider entry into a JSON report body, overwriting keys already present.
 */
package com.bytedance.pumbaa.hybrid.monitor.config

import org.json.JSONObject

fun IHybridMonitorInfoProvider.putToReportBody(data: JSONObject) {
  val provider = this.provider()
  provider.forEach {
    // With org.json, a null value removes the key instead of storing JSON null.
    data.put(it.key, it.value)
  }
}
