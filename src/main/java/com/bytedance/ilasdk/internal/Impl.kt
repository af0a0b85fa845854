/*
 * Converts a map of locally stored models, keyed by model name, into lists of native Model
 * records, keeping only the entries whose key appears in a name list fetched from ILASDKJianying.
 * Each kept entry carries its name, its uri's path (an empty string when that is absent) and its
 * MD5.
 */
package com.bytedance.ilasdk.internal

import com.bytedance.ilasdk.jni.ILASDKJianying
import com.bytedance.ilasdk.jni.Model
import com.ss.android.ugc.effectmanager.model.LocalModelInfo

internal fun Map<String, LocalModelInfo>.toModelList(): List<Model> {
    val modelNames = ILASDKJianying.getKMobile_CC_ALL_AlgorithmModelNames()
    val list = mutableListOf<Model>()
    for (entry in this) {
        // Matching is exact string equality on the map key, so entries not in the native list are
        // dropped, and an empty name list gives an empty result.
        if (modelNames.any { it.model_name_ == entry.key }) {
            list.add(Model().apply {
                model_name_ = entry.key
                this@toModelList[this.model_name_]?.uri?.path.getOrDefault().run { model_file_path_ = this }
                this@toModelList[this.model_name_]?.getMD5().run { md5_ = this }
            })
            entry.value.name
        }
    }
    return list
}

internal fun Map<String, LocalModelInfo>.toAudioModelList(): List<Model> {
    val modelNames = ILASDKJianying.getKMobile_CC_Audio_ModelNames()
    val list = mutableListOf<Model>()
    for (entry in this) {
        if (modelNames.any { it.model_name_ == entry.key }) {
            list.add(Model().apply {
                model_name_ = entry.key
                this@toAudioModelList[this.model_name_]?.uri?.path.getOrDefault().run { model_file_path_ = this }
                this@toAudioModelList[this.model_name_]?.getMD5().run { md5_ = this }
            })
            entry.value.name
        }
    }
    return list
}

/**
 * Returns an empty list whatever the map holds.
 */
internal fun Map<String, LocalModelInfo>.toLensModelList(): List<Model> {
    return emptyList()
}
