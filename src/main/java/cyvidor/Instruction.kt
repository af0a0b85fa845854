/*
 * Decodes an instruction of six operands, where the first operand packs a header word, into typed
 * header fields. Each field is checked against its enum, and any mismatch throws
 * OperationException. Subclasses implement execute and read their other operands through a
 * RequestRunner, which resolves each value as a requested type using the header's data-flow table.
 * The Encoder companion packs the same fields into a header word, so its output list has the shape
 * the constructor expects.
 */
package cyvidor

/**
 * Base class for all instructions.
 *
 * The first operand holds the instruction header:
 * bits 0-2 control flow, bit 3 flag, bits 4-7 return code, bits 8-15 operand A,
 * bits 16-25 op code, bits 26-29 data flow table, bit 30 return code comparison.
 */
@OptIn(ExperimentalUnsignedTypes::class)
abstract class Instruction(val opCode: OpCode, val operands: List<UInt>) {

    /**
     * This check runs before anything reads operands.first(), so an empty list fails with this
     * message. Because encode returns one header plus remainingOperands, callers of encode must
     * pass exactly five remaining operands.
     */
    init {
        if (operands.size != 6) {
            throw OperationException("Number of operands [${operands.size}] is wrong. Must be [6]")
        }
    }

    val encoded: Int = operands.first().toInt()

    private val decOpCode: Int = encoded.maskAndShift(0x03FF0000u, 16)
    internal val controlFlow: ControlFlow
    internal val flagSet: Boolean
    internal val returnCodeComparison: EqualityType
    internal val returnCode: ComparisonResult

    /**
     * This block needs encoded and decOpCode, which are declared above and initialised in
     * declaration order. A subclass that passes an OpCode different from the one in the header is
     * rejected here.
     */
    init {
        if (opCode.value != decOpCode) {
            throw OperationException("Unexpected OpCode value [${decOpCode.toUInt()}], expected [${opCode.value.toUInt()}]")
        }

        val controlFlowValue = encoded.maskAndShift(0x00000007u, 0)

        controlFlow =
            ControlFlow.fromValue(controlFlowValue) ?: throw OperationException("Unexpected ControlFlow value [${controlFlowValue.toUInt()}]")

        // The flag counts as set only when the decoded bit equals 1.
        flagSet = encoded.maskAndShift(0x00000008u, 3) == 0x01

        val returnCodeComparisonValue = encoded.maskAndShift(0x40000000u, 30)

        returnCodeComparison = EqualityType.fromValue(returnCodeComparisonValue)
            ?: throw OperationException("Unexpected ReturnCodeComparison value [${returnCodeComparisonValue.toUInt()}]")

        val returnCodeValue = encoded.maskAndShift(0x000000F0u, 4)

        returnCode =
            ComparisonResult.fromValue(returnCodeValue) ?: throw OperationException("Unexpected ReturnCode value [${returnCodeValue.toUInt()}]")
    }

    open val kind: ApiLevel = ApiLevel.Base

    /**
     * The table occupies four bits, so it holds 0 to 15, matching the limit that encode enforces.
     * Every read*Operand call passes it to the resolver.
     */
    internal val dataFlowTable: UByte = encoded.maskAndShift(0x3C000000u, 26).toUByte()

    val operandA: UByte = encoded.maskAndShift(0x0000ff00u, 8).toUByte()
    val operandB: UByte = encoded.maskAndShift(0x0000ff00u, 8).toUByte()

    /**
     * Executes the instruction based on the data available in [tableResolver] and the [response]
     */
    abstract fun execute(tableResolver: RequestRunner, response: RequestContext2): ComparisonResult

    open fun toDisplayString(runner: RequestRunner): String {
        return ""
    }

    fun readFirstStringArrayOperand(dataRequestRunner: RequestRunner): List<String>? =
        readStringArrayOperand(dataRequestRunner, operands[1].toInt())

    /**
     * This is a safe cast, so a resolved value that is not a List yields null instead of throwing.
     * The element types are not checked.
     */
    fun readStringArrayOperand(dataRequestRunner: RequestRunner, operand: Int) = dataRequestRunner.resolveOperand(
        operand,
        dataFlowTable,
        ValueType3.ArrayOfStrings
    ) as? List<String>

    fun readFirstStringOperand(dataRequestRunner: RequestRunner) = readStringOperand(dataRequestRunner, operands[1].toInt())

    /**
     * This is a hard cast, so a resolved value of another type, or null, makes it throw. The Int
     * and Float readers below behave the same way.
     */
    fun readStringOperand(dataRequestRunner: RequestRunner, operand: Int) = dataRequestRunner.resolveOperand(
        operand,
        dataFlowTable,
        ValueType3.String
    ) as String

    fun readIntOperand(dataRequestRunner: RequestRunner, operand: Int) =
        dataRequestRunner.resolveOperand(operand, dataFlowTable, ValueType3.Int32) as Int

    fun readFloatOperand(dataRequestRunner: RequestRunner, operand: Int) =
        dataRequestRunner.resolveOperand(operand, dataFlowTable, ValueType3.Float) as Float

    fun fromBoolean(result: Boolean): ComparisonResult = if (result) ComparisonResult.True else ComparisonResult.False

    /**
     * Returns True for any non-null value and False only for null.
     */
    fun fromPresence(result: Any?): ComparisonResult = fromBoolean(result != null)

    companion object Encoder {
        fun encode(
            opCode: OpCode,
            tableIndex: UByte,
            operandA: UByte,
            controlFlow: ControlFlow,
            flagSet: Boolean,
            returnCodeComparison: EqualityType = EqualityType.Equal,
            returnCode: ComparisonResult,
            remainingOperands: List<UInt>
        ): List<UInt> {

            // The table field is four bits wide, so an index of 16 or more would spill into the
            // return-code comparison bit.
            if (tableIndex > 0x0Fu) {
                throw OperationException("Unexpected dataFlowTable value [${tableIndex.toShort()}]. Must be less than [16]")
            }

            // Each field is shifted to its header position and OR-ed together. For example, op
            // code value 5, table index 3, operandA 0x12 and flag set give 0x0C051208, and control
            // flow, return code and comparison then add their own bits.
            return listOf(
                ((opCode.value.toUInt() shl 16)
                    or (tableIndex.toUInt() shl 26)
                    or (operandA.toUInt() shl 8)
                    or (returnCode.value.toUInt() shl 4)
                    or ((if (flagSet) 1u else 0u) shl 3)
                    or controlFlow.value.toUInt()
                    or (returnCodeComparison.value.toUInt() shl 30)
                    )
            ) + remainingOperands

        }
    }

}
