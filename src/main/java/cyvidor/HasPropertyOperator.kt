/*
 * An instruction that tests whether a named value exists: it takes its first string operand as the
 * name, resolves it against the current sandbox graph and request context, and reports presence.
 */
package cyvidor

import kotlinx.coroutines.Deferred

class HasPropertyOperator(
    operands: List<UInt>,
    val deferredConfig: Lazy<Deferred<TtpUser>?>?
) : Instruction(OpCode.HasProperty, operands) {

    override fun execute(
        runner: RequestRunner,
        context: RequestContext
    ): ComparisonResult = fromPresence(
        ValueSource.Factory.create(
            name = readFirstStringOperand(runner),
            graph = SandboxManager.current(),
            requestContext = context,
            lazy = deferredConfig
        )?.resolve()
    )

    fun toQuotedString(runner: RequestRunner) =
        " \"${readFirstStringOperand(runner)}\""
}
