/*
 * Callback contract for reporting a storage event by storage name, containing id, uid type and
 * storage type, with string constants for the storage kinds and uid types.
 */
package com.bytedance.lvpro.ttp.helper

interface IStorageReportCallback {

    companion object {
        const val STORAGE_TYPE_SP: String = "SP"
        const val STORAGE_TYPE_FILE: String = "FILE"
        const val STORAGE_TYPE_DATABASE: String = "DATABASE"
        const val STORAGE_TYPE_KEVA = "KEVA"
        const val STORAGE_UID_TYPE_ROW = "ROW"
        const val STORAGE_UID_TYPE_LOOKI = "LOOKI"
    }

    fun reportEvent(
        storageName: String,
        storageContainId: String,
        uidType: String,
        storageType: String
    )
}
