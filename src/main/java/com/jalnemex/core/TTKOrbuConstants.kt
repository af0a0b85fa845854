package com.jalnemex.core

object TTKOrbuConstants {
    /** The dataflow id a network request carries before its real one is assigned. */
    const val TRANSITION_DFID = 671088640

    /** True for the transition id, given in decimal or as "0x" hex. */
    @JvmStatic
    fun isTransitionDFID(dfid: String?): Boolean {
        if (dfid.isNullOrBlank()) return false
        val value = if (dfid.startsWith("0x", ignoreCase = true)) dfid.substring(2).toLongOrNull(16) else dfid.toLongOrNull()
        return value == TRANSITION_DFID.toLong()
    }
}
