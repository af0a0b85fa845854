/*
 * Maps integer result codes to event types: known codes return shared singleton objects, and any
 * other code is wrapped in a new ReturnCodeValue.
 */
package ttp.orbu.sdk.netnative

sealed class ValidationEventType(val code: Int) {

    object Success : ValidationEventType(0)
    object Failure : ValidationEventType(1)
    object NotValidDataFlowId : ValidationEventType(2)

    class ReturnCodeValue(code: Int) : ValidationEventType(code)

    object NotDefined : ValidationEventType(2000)
    object UnHandled : ValidationEventType(2001)
    object Error : ValidationEventType(2002)
    object Log : ValidationEventType(2003)

    companion object {
        /**
         * A null code becomes ReturnCodeValue(-1), and 7 gives ReturnCodeValue(7). A code of 2
         * always yields NotValidDataFlowId.
         */
        fun fromCode(code: Int?): ValidationEventType {
            return when (code) {
                0 -> Success
                1 -> Failure
                2 -> NotValidDataFlowId
                2000 -> NotDefined
                2001 -> UnHandled
                2002 -> Error
                2003 -> Log
                else -> ReturnCodeValue(code ?: -1)
            }
        }
    }
}
