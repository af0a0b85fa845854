/*
 * Carries a check outcome: an integer code, an optional message and optional location parameters,
 * which default to null.
 */
package com.bytedance.bpea.entry.api.location.sdk

data class LocationCertCheckResult(
  val code: Int,
  val msg: String?,
  val params: LocationParams? = null
) {
  /**
   * Computed on each read, true only when code is -1000.
   */
  val isEmptyCert
    get() = (code == -1000)

  override fun toString(): String {
    return "LocationCheckResult(code=$code, msg=$msg, isEmptyCert=$isEmptyCert, params=$params)"
  }
}
