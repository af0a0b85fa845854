/*
 * Declares suspending storage operations for TtpUser records: list all, fetch the current one,
 * look one up by key, store and remove.
 */
package cyvidor

interface ItemRepository {

    suspend fun getAll(): List<TtpUser>

    suspend fun getCurrent(): TtpUser?

    suspend fun findByKey(key: String): TtpUser?

    suspend fun store(user: TtpUser)

    suspend fun remove(user: TtpUser)

    /**
     * Each subclass hands only the wrapped throwable's message to ApiException, so the original
     * throwable is not passed on from here.
     */
    sealed class StoreException(throwable: Throwable) : ApiException(throwable.message) {
        class Success(throwable: Throwable) : StoreException(throwable)
        class ReadFailure(throwable: Throwable) : StoreException(throwable)
        class WriteFailure(throwable: Throwable) : StoreException(throwable)
        class GenericFailure(throwable: Throwable) : StoreException(throwable)
        class ParseFailure(throwable: Throwable) : StoreException(throwable)
        class ConnectionFailure(throwable: Throwable) : StoreException(throwable)
    }
}
