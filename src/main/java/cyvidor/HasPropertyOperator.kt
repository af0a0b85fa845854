package cyvidor

import kotlinx.coroutines.Deferred

internal class HasPropertyOperator(
    operands: List<UInt>,
    val deferredConfig: Lazy<Deferred<TtpUser?>>?
) : Instruction(OpCode.HasProperty, operands) {

    /**
     * A null from either create or resolve reaches fromPresence as null.
     */
    override fun execute(
        runner: RequestRunner,
        context: RequestContext
    ): ComparisonResult? = fromPresence(
        ValueSource.Factory.create(
            path = readFirstStringOperand(runner),
            sandboxManager = SandboxManager.current(),
            requestContext = context,
            deferredConfig = deferredConfig
        )?.resolve()
    )

    /**
     * Output has a leading space and the path unescaped, e.g. ` "a.b"`.
     */
    fun toQuotedString(runner: RequestRunner) =
        " \"${readFirstStringOperand(runner)}\""
}
