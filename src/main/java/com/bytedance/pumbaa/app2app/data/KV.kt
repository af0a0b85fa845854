/*
 * A key with an optional value. The value is stored only while App2AppManager allows value upload,
 * and otherwise stays null.
 */
package com.bytedance.pumbaa.app2app.data

import com.bytedance.pumbaa.app2app.App2AppManager
import com.google.gson.annotations.SerializedName

class KV(key: String, value: String?) {
    @SerializedName("key")
    val key: String = key
    @SerializedName("value")
    var value: String? = null
        private set

    init {
        if (App2AppManager.isUploadValueEnable()) {
            this.value = value
        }
    }

    /**
     * Two KVs are equal when both the key and the value actually stored match.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is KV && other.key == key && other.value == value
    }
}
