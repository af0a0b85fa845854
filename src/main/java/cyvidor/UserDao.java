/*
 * Declares the users-table operations; TTPRoomDatabase_Impl.getUserDao builds the UserDao_Impl
 * behind it, once per database.
 */
package cyvidor;

import java.util.List;

import ttp.orbu.sdk.repository.model.DBUser;

/** DAO of the users table. */
public interface UserDao {
    DBUser getUserById(String userId);

    int deleteUser(String userId);

    DBUser getLatestUser();

    int updateUser(DBUser user);

    List<DBUser> getAllUsers();

    long insertUser(DBUser user);
}
