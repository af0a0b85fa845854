/*
 * Mutable target for Gson. Each field reads the JSON key given in SerializedName and stays null
 * when that key is absent. Most keys carry an "m" prefix; the two "Configured" flags do not.
 */
package com.bytedance.gradle.compat.internal

import com.google.gson.annotations.SerializedName

class SigningConfigDataModel {
    @SerializedName("mName") var name: String? = null
    @SerializedName("mStoreType") var storeType: String? = null
    @SerializedName("mStoreFile") var storeFile: String? = null
    @SerializedName("mStorePassword") var storePassword: String? = null
    @SerializedName("mKeyAlias") var keyAlias: String? = null
    @SerializedName("mKeyPassword") var keyPassword: String? = null
    @SerializedName("mV1SigningEnabled") var v1SigningEnabled: Boolean? = null
    @SerializedName("mV2SigningEnabled") var v2SigningEnabled: Boolean? = null
    @SerializedName("v1SigningConfigured") var v1SigningConfigured: Boolean? = null
    @SerializedName("v2SigningConfigured") var v2SigningConfigured: Boolean? = null
}
