/*
 * Lazily resolves the IO and Default coroutine dispatchers. IO is exposed both as its Lazy holder
 * and through getIoDispatcher, while Default is reachable only through defaultDispatcher.
 */
package cyvidor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object CoroutineDispatchers {
    val ioLazy: Lazy<CoroutineDispatcher> = lazy { Dispatchers.IO }

    private val defaultLazy: Lazy<CoroutineDispatcher> = lazy { Dispatchers.Default }

    fun getIoDispatcher(): CoroutineDispatcher {
        return ioLazy.value
    }

    val defaultDispatcher: CoroutineDispatcher
        get() = defaultLazy.value
}
