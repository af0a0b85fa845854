/*
 * Declares a store that hands out a repository by name and integer mode.
 */
package com.bytedance.pumbaa.common.interfaces

interface IStore {
    fun getRepo(repoName: String, mode: Int): IStoreRepo

}
