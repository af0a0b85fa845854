/*
 * Instruction base class that seeds an OperandCursor from operands[1] at construction and passes
 * operands[2] to the readers that decode a string or string list for a RuleRunner.
 */
package cyvidor

abstract class OperandInstruction @Throws(InstructionException::class) constructor(
    opcode: OpCode,
    operands: List<UInt>,
) : Instruction(opcode, operands) {
    /**
     * UInt.toInt wraps values above Int.MAX_VALUE to negative numbers, so 4294967295 becomes -1.
     */
    val operandTwo: Int get() = operands[2].toInt()
    val operandThree: Int get() = operands[3].toInt()

    val decoder = OperandCursor(start = operands[1])

    @Throws(InstructionException::class)
    fun RuleRunner.decodeOperands(): List<String>? {
        return readStringArrayOperand(this, operandTwo)
    }

    @Throws(InstructionException::class)
    fun RuleRunner.decodeString(): String {
        return readStringOperand(this, operandTwo)
    }
}
