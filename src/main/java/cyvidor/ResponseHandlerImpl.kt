/*
 * Decodes the OrbuCode bytes once, in the constructor, into the version, file name, data tables,
 * flow start map and instruction list. It rejects a program that is truncated, uses an unknown
 * opcode or value type, has a header whose count disagrees with the program, or has a flow start
 * outside the program. validateRequest is the entry point: until setEnabled(true) it lets
 * everything through; after that it extracts the session id, buffers the request as a sample and
 * runs the interpreter loop in run from the flow's first instruction. enqueueTextEvent wraps a
 * lifecycle stage as a predefined request and sends it down the same path. Every Sample and
 * BucketConfig instruction shares this runtime's bucketRegistry.
 */
package cyvidor

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Deferred
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.configuration.model.orbuCode
import ttp.orbu.sdk.requestvalidator.OrbuResult
import ttp.orbu.sdk.requestvalidator.Request

typealias ExecutionRuntime = ResponseHandlerImpl

/**
 * Runs the downloaded OrbuCode program over a request. The program (the decoded content of the
 * OrbuCode config, big-endian) is:
 *  - version: major byte, minor byte; file name: u16 length + UTF-8;
 *  - data tables: u16 count, each u16 entry count, each entry a ValueType3 code byte and its value
 *    (Int32/Float 4 bytes, Boolean 1 byte, Null nothing, String u16 length + UTF-8, arrays u16
 *    count + elements, bytes u16 count + bytes);
 *  - data flows: u16 count, each dataflow id (i32) and first instruction (i32);
 *  - instructions: u32 count, each six u32 operands; the first one is the Header instruction.
 * A request runs the flow of its dataflow id (or flow 0) until an instruction returns, a BlockEnd
 * or the end of the program; then the config's unhandled strategy decides.
 */
class ResponseHandlerImpl(
    val config: OrbuCodeConfig,
    private val sessionIdManager: SessionIdHandler?,
    val generalConfig: GeneralConfig?,
    val extraInfo: Map<String, Map<String, String>>,
    val sampleBuffer: SampleBuffer,
    private val userDeferred: Lazy<Deferred<TtpUser>?>? = null,
) : ResponseHandler {

    /**
     * Volatile so setEnabled on one thread is seen by validateRequest on another; it starts false,
     * so every request is allowed until the runtime is enabled.
     */
    @Volatile
    private var enabled: Boolean = false

    /**
     * Declared before the init block, so it already exists when decode hands it to the Sample and
     * BucketConfig instructions, which then share its bucket state.
     */
    val bucketRegistry = BucketRegistry()

    val version: ResponseHandler.Version2
    val fileName: String
    val dataTable: RequestRunner
    val dataFlows: Map<Int, Int>
    val instructions: InstructionStream
    val apiLevel: ApiLevel
    /**
     * Read once at construction; it supplies the result for every unhandled end, missing flow and
     * failure.
     */
    private val strategy: UnhandledReturnStrategy = config.strategy

    init {
        // The reads below must follow the program's layout exactly, because each get, int or
        // readU16 advances the shared buffer position.
        val buffer = ByteBuffer.wrap(config.orbuCode).order(ByteOrder.BIG_ENDIAN)
        try {
            version = ResponseHandler.Version2(buffer.get(), buffer.get())
            fileName = buffer.readString()
            dataTable = RequestRunner(List(buffer.readU16()) { List(buffer.readU16()) { buffer.readValue() } })
            // Arguments are evaluated left to right, so the dataflow id is read before its start
            // index; a repeated id keeps the later start.
            dataFlows = LinkedHashMap<Int, Int>().apply { repeat(buffer.readU16()) { put(buffer.int, buffer.int) } }
            val count = buffer.int
            // A u32 count above 2^31 reads as a negative Int and is rejected here together with
            // zero.
            if (count <= 0 || count > MAX_INSTRUCTIONS) throw OperationException("Wrong instruction count [$count]")
            // Each instruction takes six consecutive u32 words, and decode picks its class from
            // the first word.
            val list = List(count) { decode(List(6) { buffer.int.toUInt() }) }
            val header = list.first() as? HeaderInstruction
                ?: throw OperationException("The program does not start with a header")
            if (header.instructionCount != count) {
                throw OperationException("Header counts [${header.instructionCount}] instructions, program has [$count]")
            }
            apiLevel = header.kind
            instructions = InstructionStream(list)
            // Checking every flow start here lets run index the instruction list without a bounds
            // check at the start.
            dataFlows.values.forEach {
                if (it !in list.indices) throw OperationException("Data flow start [$it] is outside the program")
            }
        } catch (e: java.nio.BufferUnderflowException) {
            throw OperationException("OrbuCode program is truncated")
        }
    }

    private fun decode(operands: List<UInt>): Instruction {
        // Bits 16-25 of the first word: a word of 0x00150000 gives 0x015, which is HasHeader.
        val code = (operands.first().toInt()).maskAndShift(0x03FF0000u, 16)
        return when (OpCode.fromValue(code) ?: throw InstructionException("Unknown OpCode [$code]")) {
            OpCode.Header -> HeaderInstruction(operands)
            OpCode.BlockEnd -> BlockEndOperation(operands)
            // The event repository is fetched from ServiceLocator when the program is decoded, not
            // when the instruction runs.
            OpCode.Sample -> BucketSampler(operands, bucketRegistry, ServiceLocator.eventRepository(), userDeferred, sampleBuffer)
            OpCode.BucketConfig -> BucketConfigOperator(operands, bucketRegistry)
            OpCode.HasProperty -> HasPropertyOperator(operands, userDeferred)
            OpCode.HasCookieName -> CookieNameRule(operands)
            OpCode.HasCookies -> HasCookiesRule(operands)
            OpCode.HasBody -> HasBodyInstruction(operands)
            OpCode.HasFragment -> HasFragmentRule(operands)
            OpCode.HasHeader -> HasHeaderOperator(operands)
            OpCode.HasPort -> HasPortOperation(operands)
            OpCode.HasPath -> PathPresenceRule(operands)
            OpCode.HasQuery -> HasQueryOperation(operands)
            OpCode.HasUser -> HasUserRule(operands)
            OpCode.HostCIDRCheck -> HostCidrCheckInstruction(operands)
            OpCode.FragmentCheck -> FragmentCheckRule(operands)
            OpCode.HeaderCheck -> HeaderCheckOperation(operands)
            OpCode.HostCheck -> HostCheckRule(operands)
            OpCode.MethodCheck -> MethodCheckOperation(operands)
            OpCode.PasswordCheck -> PasswordCheckOperator(operands)
            OpCode.PathCheck -> PathCheckOperation(operands)
            OpCode.PortCheck -> PortCheckValidator(operands)
            OpCode.QueryParamCount -> QueryParamCountInstruction(operands)
            OpCode.QueryParamCheck -> QueryParamValidation(operands)
            OpCode.SchemeCheck -> SchemeCheck(operands)
            OpCode.UserCheck -> UserCheckOperation(operands)
        }
    }

    override fun isEnabled(): Boolean = enabled

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun validateRequest(request: RequestContext2, debugTracker: TraceSink?): OrbuResult {
        // A disabled runtime (the SDK activated with DISABLE) lets every request through, as the native validator does.
        if (!enabled) return OrbuResult.Allow
        // The session id is taken from the request before the program runs over it.
        sessionIdManager?.extractSessionId(request.request)
        // Lifecycle stages arrive as PreDefinedFlow requests and are not added to the sample
        // buffer.
        if (request.request !is Request.PreDefinedFlow) sampleBuffer.add(request.request)
        val result = run(request, debugTracker)
        debugTracker?.onResult(result, null)
        return result
    }

    override fun handleException(error: Throwable, debugTracker: TraceSink?): OrbuResult {
        Logger.loge("OrbuCode run failed", TAG, error)
        debugTracker?.onResult(strategy.result, error)
        return strategy.result
    }

    override fun enqueueTextEvent(event: String, debugTracker: TraceSink?): OrbuResult {
        // The stage is the text after the last colon, or the whole text if there is none: "app:3"
        // and "3" both give 3, while "app:x" becomes a failure returning the strategy result.
        val stage = event.substringAfterLast(':').toIntOrNull()
            ?: return handleException(OperationException("Not a lifecycle event [$event]"), debugTracker)
        val request = Request.PreDefinedFlow(stage)
        // Any exception thrown by the run, such as an operand of the wrong type, is turned into
        // the strategy result through handleException.
        return runCatching {
            validateRequest(RequestContext("predefined", request, System.currentTimeMillis(), emptyMap()), debugTracker)
        }.getOrElse { handleException(it, debugTracker) }
    }

    private fun run(context: RequestContext2, trace: TraceSink?): OrbuResult {
        val flowId = context.request.dataFlowId
        // The request's own flow is used, otherwise flow 0; if neither exists, the strategy result
        // is returned and nothing is traced.
        val start = dataFlows[flowId] ?: dataFlows[DEFAULT_FLOW] ?: return strategy.result
        trace?.beginDataFlow(flowId ?: DEFAULT_FLOW, start)
        val program = instructions.list
        var ip = start
        var steps = 0
        while (ip < program.size) {
            if (++steps > MAX_STEPS) throw OperationException("Data flow [$flowId] runs too long")
            val instruction = program[ip]
            // A BlockEnd ends the flow without executing and falls through to the strategy result.
            if (instruction is BlockEndOperation) break
            val result = instruction.execute(dataTable, context)
            trace?.traceInstruction(ip, 0, instruction, dataTable, result)
            // AnyResult matches any outcome; otherwise the equality test is inverted for NotEqual.
            // For example, return code True compared NotEqual with result False gives false !=
            // true, which is a match.
            val matches = instruction.returnCode == ComparisonResult.AnyResult ||
                (result == instruction.returnCode) != (instruction.returnCodeComparison == EqualityType.NotEqual)
            ip = when (instruction.controlFlow) {
                ControlFlow.Continue -> ip + 1
                // Jumps go forward by operand B and by at least 1: ip 10 with operand B 3 goes to
                // 13, and with 0 it goes to 11.
                ControlFlow.JumpIf -> if (matches) ip + maxOf(1, instruction.operandB.toInt()) else ip + 1
                // On a match, operand B is the result code, mapped by OrbuResult.fromCode.
                ControlFlow.ReturnCodeIf -> if (matches) return OrbuResult.fromCode(instruction.operandB.toInt()) else ip + 1
            }
        }
        // Running past the last instruction ends the same way a BlockEnd does.
        return strategy.result
    }

    /** The program's instructions, read in order by the trace logger. */
    class InstructionStream(val list: List<Instruction>) {
        /**
         * This is a single unsynchronised cursor shared by every reader of this stream;
         * startReading repositions it.
         */
        private var position = 0

        fun startReading(position: Int) {
            this.position = position
        }

        fun isReady(): Boolean = position < list.size

        /** The position of the instruction that [find] returns next. */
        fun capacity(): Int = position

        /**
         * Returns the instruction at the cursor and advances it; past the end it throws, so check
         * isReady first.
         */
        fun find(): Instruction = list[position++]
    }

    private companion object {
        const val TAG = "OrbuCodeRuntime"
        const val DEFAULT_FLOW = 0
        const val MAX_INSTRUCTIONS = 65536
        const val MAX_STEPS = 100000

        /**
         * Masks the signed short to unsigned, so the bytes FF FF give 65535 rather than -1.
         */
        fun ByteBuffer.readU16(): Int = short.toInt() and 0xFFFF

        /**
         * The string is a u16 byte length followed by that many UTF-8 bytes.
         */
        fun ByteBuffer.readString(): String {
            val bytes = ByteArray(readU16())
            get(bytes)
            return String(bytes, Charsets.UTF_8)
        }

        fun ByteBuffer.readValue(): Any? {
            // The type code byte is read unsigned, 0 to 255, before it is looked up.
            val code = get().toInt() and 0xFF
            return when (ValueType3.fromCode(code) ?: throw OperationException("Unknown value type [$code]")) {
                ValueType3.Int32 -> int
                ValueType3.Float -> float
                ValueType3.String -> readString()
                ValueType3.Boolean -> get() != 0.toByte()
                // Undefined, like Null, consumes no bytes after its type code.
                ValueType3.Null, ValueType3.Undefined -> null
                ValueType3.ArrayOfInt32s -> List(readU16()) { int }
                ValueType3.ArrayOfStrings -> List(readU16()) { readString() }
                ValueType3.ArrayOfFloats -> List(readU16()) { float }
                // Any non-zero byte reads as true.
                ValueType3.ArrayOfBooleans -> List(readU16()) { get() != 0.toByte() }
                ValueType3.ArrayOfBytes -> ByteArray(readU16()).also { get(it) }
            }
        }
    }
}
