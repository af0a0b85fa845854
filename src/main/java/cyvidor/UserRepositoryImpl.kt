/*
 * Stores and reads TtpUser records through a UserDao, converting rows with toRecord and users with
 * DBUser.fromUserRecord. Each method logs any throwable from the DAO or the conversion under
 * userRepositoryTag. It then rethrows it wrapped in a StoreException subtype, so callers see only
 * StoreException types.
 */
package cyvidor

import ttp.orbu.sdk.repository.model.DBUser

class UserRepositoryImpl(val dao: UserDao) : ItemRepository {

    override suspend fun remove(user: TtpUser) {
        try {
            dao.deleteUser(user.userId)
        } catch (throwable: Throwable) {
            myLogger.loge("User remove error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.GenericFailure(throwable)
        }
    }

    override suspend fun findByKey(key: String): TtpUser? {
        return try {
            // A null row means no user has this key and is returned as null rather than thrown.
            dao.getUserById(key)?.toRecord()
        } catch (throwable: Throwable) {
            myLogger.loge("User get Error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.ConnectionFailure(throwable)
        }
    }

    override suspend fun getAll(): List<TtpUser> {
        return try {
            // An empty table gives an empty list.
            dao.getAllUsers().map { it.toRecord() }
        } catch (throwable: Throwable) {
            myLogger.loge("User getAll error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.ParseFailure(throwable)
        }
    }

    override suspend fun getCurrent(): TtpUser? {
        try {
            // As with findByKey, no stored user gives null.
            return dao.getLatestUser()?.toRecord()
        } catch (throwable: Throwable) {
            myLogger.loge("User getCurrent error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.WriteFailure(throwable)
        }
    }

    override suspend fun store(user: TtpUser) {
        try {
            // The user is converted inside the try, so a conversion error is wrapped like a DAO
            // error.
            dao.insertUser(DBUser.fromUserRecord(user))
        } catch (throwable: Throwable) {
            myLogger.loge("User update error", userRepositoryTag, throwable)
            throw ItemRepository.StoreException.ReadFailure(throwable)
        }
    }

}
