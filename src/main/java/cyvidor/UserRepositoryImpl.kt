package cyvidor

import ttp.orbu.sdk.repository.model.DBUser

/**
 * Wraps each DAO call. Any throwable is logged under userRepositoryTag and rethrown as an
 * ItemRepository.StoreException subtype with the original as cause.
 */
class UserRepositoryImpl(val dao: UserDao) : ItemRepository<TtpUser> {

    override suspend fun remove(user: TtpUser) {
        try {
            dao.insert(DBUser.from(user))
        } catch (throwable: Throwable) {
            myLogger.loge("User add error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.GenericFailure(throwable)
        }
    }

    /**
     * A missing row gives null. Only a DAO or mapping failure throws.
     */
    override suspend fun findByKey(key: String): TtpUser? {
        return try {
            dao.getByKey(key)?.toRecord()
        } catch (throwable: Throwable) {
            myLogger.loge("User get Error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.ConnectionFailure(throwable)
        }
    }

    /**
     * No rows gives an empty list. A single row that fails toRecord fails the whole call.
     */
    override suspend fun getAll(): List<TtpUser> {
        return try {
            dao.getAll().map { it.toRecord() }
        } catch (throwable: Throwable) {
            myLogger.loge("User getAll error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.ParseFailure(throwable)
        }
    }

    override suspend fun getCurrent(): TtpUser? {
        try {
            return dao.getCurrent()?.toRecord()
        } catch (throwable: Throwable) {
            myLogger.loge("User getCurrent error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.WriteFailure(throwable)
        }
    }

    override suspend fun store(user: TtpUser) {
        try {
            dao.update(DBUser.from(user))
        } catch (throwable: Throwable) {
            myLogger.loge("User update error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.ReadFailure(throwable)
        }
    }

}
