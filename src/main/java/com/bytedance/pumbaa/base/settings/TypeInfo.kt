package com.bytedance.pumbaa.base.settings

import com.google.gson.annotations.SerializedName

/**
 * A (possibly generic) type given by name in a config: the raw type, its owner and its type
 * arguments, each again a [TypeInfo].
 */
data class TypeInfo(
    @SerializedName("raw_type_name")
    val rawTypeName: String,
    @SerializedName("owner_type_name")
    val ownerTypeName: String? = null,
    @SerializedName("argument_type_names")
    val argumentTypeNames: List<TypeInfo>? = null
)
