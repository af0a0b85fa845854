/*
 * Mutable holder for a tncDomain and tncPath, each defaulting to null.
 */
package com.bytedance.lvpro.ttp.util

internal data class TncDispatchResult(var tncDomain: String? = null, var tncPath: String? = null)
