/*
 * Marks the end of a block as an instruction whose execution does nothing and always reports
 * ComparisonResult.NoOp.
 */
package cyvidor

class BlockEndOperation(operands: List<UInt>) :
    Instruction(OpCode.BlockEnd, operands = operands) {
    override fun execute(
        runner: RequestRunner,
        context: RequestContext
    ): ComparisonResult = ComparisonResult.NoOp
}
