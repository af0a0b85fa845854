package ttp.orbu.sdk.requestvalidator

import ttp.orbu.sdk.TTPOrbuResponse

/**
 * A verdict on a request: code 0 lets it pass, 1 rejects it, 2 rejects it for a missing or invalid
 * dataflow id; a rule program may return other codes. The named constants are the spellings the
 * callers use for these three verdicts.
 */
data class OrbuResult(val code: Int, val reason: String) {
    companion object {
        @JvmField val CONTINUE = OrbuResult(TTPOrbuResponse.CONTINUE, TTPOrbuResponse.Messages.EMPTY)
        @JvmField val Success = CONTINUE
        @JvmField val Allow = CONTINUE
        @JvmField val Allowed = CONTINUE
        @JvmField val ALLOW = CONTINUE
        @JvmField val Default = CONTINUE
        @JvmField val ValidatePassed = CONTINUE
        @JvmField val Approved = CONTINUE

        @JvmField val Deny = OrbuResult(TTPOrbuResponse.NOT_FOUND, TTPOrbuResponse.Messages.REJECTED)
        @JvmField val Rejected = Deny

        @JvmField val INVALID_DATAFLOW_ID = OrbuResult(TTPOrbuResponse.INVALID_DATAFLOW_ID, TTPOrbuResponse.Messages.INVALID_DATAFLOW_ID)
        @JvmField val Invalid = INVALID_DATAFLOW_ID
        @JvmField val InvalidRequest = INVALID_DATAFLOW_ID
        @JvmField val DataFlowIDNotProvided = INVALID_DATAFLOW_ID

        /** The named verdict for a code, or a new result carrying the code. */
        @JvmStatic
        fun fromCode(code: Int): OrbuResult = when (code) {
            CONTINUE.code -> CONTINUE
            Deny.code -> Deny
            INVALID_DATAFLOW_ID.code -> INVALID_DATAFLOW_ID
            else -> OrbuResult(code, "CODE_$code")
        }
    }
}
