/*
 * Evaluates paths against named parameters into a PathEntry, and failures are wrapped as
 * EvaluationException subtypes that carry the cause's message.
 */
package cyvidor

interface Evaluator {
    fun evaluate(paths: List<String>, params: Map<String, Any>): PathEntry
    sealed class EvaluationException(cause: Throwable) : ApiException(cause.message)
    class WrappedEvaluationException(throwable: Throwable) : EvaluationException(throwable)
}
