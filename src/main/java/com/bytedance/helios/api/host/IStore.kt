package com.bytedance.helios.api.host

/**
 * The host's key-value store as Helios sees it.
 */
interface IStore {
    fun getRepo(repoName: String, mode: Int): IStoreRepo
}
