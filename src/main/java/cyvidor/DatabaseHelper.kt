package cyvidor

/**
 * Runs one DAO call and turns a database failure into a logged fallback value, so a broken or
 * missing database never fails the caller.
 */
object DatabaseHelper {
    private val TAG = DatabaseHelper::class.simpleName

    fun <R> execute(fn: () -> R, default: R): R = run(default) { fn() }

    fun <A, R> execute(fn: (A) -> R, a: A): R? = run(null) { fn(a) }

    fun <A, R> execute(fn: (A) -> R, a: A, default: R): R = run(default) { fn(a) }

    fun <A, B, R> execute(fn: (A, B) -> R, a: A, b: B, default: R): R = run(default) { fn(a, b) }

    private inline fun <R> run(default: R, block: () -> R): R =
        try {
            block()
        } catch (e: Exception) {
            Logger.loge("Database operation failed", TAG, e)
            default
        }
}
