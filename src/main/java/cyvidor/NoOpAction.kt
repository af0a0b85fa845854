/*
 * A callable object that does nothing, whether invoked or through noOp.
 */
package cyvidor

object NoOpAction : () -> Unit {
    override fun invoke() = Unit

    @Suppress("EmptyFunctionBlock")
    fun noOp() {
    }
}
