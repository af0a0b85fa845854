package cyvidor

import ttp.orbu.sdk.requestvalidator.OrbuResult

/**
 * The OrbuCode runtime as the interceptors use it: validates a channel request and turns a failure
 * into a result.
 */
interface ResponseHandler {

    /**
     * Major and minor byte pair of an OrbuCode program.
     */
    data class Version2(val major: Byte, val minor: Byte) {
        val majorVersion: Byte get() = major
        val minorVersion: Byte get() = minor

        override fun toString(): String = "Version(major=$major, minor=$minor)"
    }

    object ApiLevelDefaults {
        val instance: ApiLevelDefaults get() = this

        /**
         * Api2 is the default level, and it is also reachable through Companion.
         */
        val defaultApiLevel: ApiLevel = ApiLevel.Api2
    }

    companion object {
        val defaultApiLevel: ApiLevel get() = ApiLevelDefaults.defaultApiLevel
    }

    fun isEnabled(): Boolean

    fun setEnabled(enabled: Boolean)

    fun validateRequest(request: RequestContext2, debugTracker: TraceSink? = null): OrbuResult

    fun handleException(error: Throwable, debugTracker: TraceSink? = null): OrbuResult

    /** Runs the program's lifecycle flow for a text event (see [LifecycleEvents]). */
    fun enqueueTextEvent(event: String, debugTracker: TraceSink? = null): OrbuResult

    fun validate(request: RequestContext2, debugTracker: TraceSink? = null): OrbuResult =
        validateRequest(request, debugTracker)

    fun runWithSanitizedRequest(request: RequestContext2, debugTracker: TraceSink? = null): OrbuResult =
        validateRequest(request, debugTracker)

    fun onValidationError(error: Throwable): OrbuResult = handleException(error)

    fun handleFailure(error: Throwable): OrbuResult = handleException(error)
}

typealias ApiLevelDefaults = ResponseHandler.ApiLevelDefaults

/** Where a run of the rule program reports what it did. */
interface TraceSink {
    fun getError(): Throwable?
    fun onResult(result: OrbuResult, error: Throwable?)
    fun traceInstruction(ip: Int, level: Int, instruction: Instruction, dataTable: RequestRunner, conditionCodeIndex: ComparisonResult)
    fun beginDataFlow(flowID: Int, flowStart: Int)
    fun describeInstruction(instruction: Instruction, dataTable: RequestRunner): String
    fun getTrace(): String
    fun beginTrace(question: String)
    fun dumpRuntime(runtime: ResponseHandler): String
}
