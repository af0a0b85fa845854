/*
 * Holds fixed sets of transform content types and scope types, exposed to Java as plain fields
 * through @JvmField. Callers fill a Builder's properties, then pass it to the constructor. The
 * init block copies each value into a read-only field. The Builder stays reachable as the builder
 * property, but reassigning one of its properties afterwards does not change the field already
 * copied.
 */
package com.bytedance.gradle.compat.advance

import com.android.build.api.transform.QualifiedContent.ContentType
import com.android.build.api.transform.QualifiedContent.ScopeType

class TransformConstants(val builder: Builder) {

    @JvmField
    val CONTENT_CLASS: Set<ContentType>

    @JvmField
    val CONTENT_JARS: Set<ContentType>

    @JvmField
    val CONTENT_RESOURCES: Set<ContentType>

    /**
     * Null when the Builder left CONTENT_NATIVE_LIBS unset, since that Builder property starts at
     * null.
     */
    @Deprecated("can't support from agp 4.2.0")
    @JvmField
    val CONTENT_NATIVE_LIBS: Set<ContentType>?

    @JvmField
    val CONTENT_DEX: Set<ContentType>

    @JvmField
    val CONTENT_DEX_WITH_RESOURCES: Set<ContentType>

    @JvmField
    val PROJECT_ONLY: Set<ScopeType>

    @JvmField
    val SCOPE_FULL_PROJECT: Set<ScopeType>

    @JvmField
    val SCOPE_FULL_WITH_FEATURES: Set<ScopeType>

    @JvmField
    val SCOPE_FEATURES: Set<ScopeType>

    @JvmField
    val SCOPE_FULL_LIBRARY_WITH_LOCAL_JARS: Set<ScopeType>

    /**
     * Reads each lateinit Builder property it copies, so constructing with any of them unassigned
     * throws UninitializedPropertyAccessException.
     */
    init {
        CONTENT_CLASS = builder.CONTENT_CLASS
        CONTENT_JARS = builder.CONTENT_JARS
        CONTENT_RESOURCES = builder.CONTENT_RESOURCES
        CONTENT_NATIVE_LIBS = builder.CONTENT_NATIVE_LIBS
        CONTENT_DEX = builder.CONTENT_DEX
        CONTENT_DEX_WITH_RESOURCES = builder.CONTENT_DEX_WITH_RESOURCES
        PROJECT_ONLY = builder.PROJECT_ONLY
        SCOPE_FULL_PROJECT = builder.SCOPE_FULL_PROJECT
        SCOPE_FULL_WITH_FEATURES = builder.SCOPE_FULL_WITH_FEATURES
        SCOPE_FEATURES = builder.SCOPE_FEATURES
        SCOPE_FULL_LIBRARY_WITH_LOCAL_JARS = builder.SCOPE_FULL_LIBRARY_WITH_LOCAL_JARS
    }

    /**
     * Mutable staging object. Each property the constructor copies must be set first, except
     * CONTENT_NATIVE_LIBS, which may stay null.
     */
    class Builder {
        lateinit var CONTENT_CLASS: Set<ContentType>
        lateinit var CONTENT_JARS: Set<ContentType>
        lateinit var CONTENT_RESOURCES: Set<ContentType>
        var CONTENT_NATIVE_LIBS: Set<ContentType>? = null
        lateinit var CONTENT_DEX: Set<ContentType>
        lateinit var CONTENT_DEX_WITH_RESOURCES: Set<ContentType>
        lateinit var PROJECT_ONLY: Set<ScopeType>
        lateinit var SCOPE_FULL_PROJECT: Set<ScopeType>
        lateinit var SCOPE_FULL_WITH_FEATURES: Set<ScopeType>
        lateinit var SCOPE_FULL_WITH_IR_FOR_DEXING: Set<ScopeType>
        lateinit var SCOPE_IR_FOR_SLICING: Set<ScopeType?>
        lateinit var SCOPE_FULL_LIBRARY_WITH_LOCAL_JARS: Set<ScopeType>
        lateinit var SCOPE_FEATURES: Set<ScopeType>
    }
}
