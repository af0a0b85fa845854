package com.bytedance.lv.ug.base

import com.bytedance.lv.ug.base.store.IStorage

/**
 * Hands out an IStorage by key, with a flag requesting multi-process support.
 */
interface StorageProvider {
    fun getStorage(key: String, multiProcessEnable: Boolean): IStorage
}
