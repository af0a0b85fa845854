/*
 * Exposes an AGP builder-model BuildType, held as origin, through this library's BuildType
 * interface, reading each value from the cast delegate on demand. Every member is a read-only
 * pass-through except the signing config, which is wrapped together with the project through
 * AGPFactory.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.SigningConfig
import org.gradle.api.Project
import java.io.File

abstract class AbsBuildType<T>(val project: Project, origin: Any) : CompatAble<T>(origin), BuildType {
    /**
     * Recast on every read; an origin that is not a BuildType fails with ClassCastException at
     * first access.
     */
    private val _delegate: com.android.builder.model.BuildType get() = origin as com.android.builder.model.BuildType

    override val applicationIdSuffix: String?
        get() = _delegate.applicationIdSuffix

    override val versionNameSuffix: String?
        get() = _delegate.versionNameSuffix

    override val proguardFiles: Collection<File>
        get() = _delegate.proguardFiles

    override val consumerProguardFiles: Collection<File>
        get() = _delegate.consumerProguardFiles

    override val testProguardFiles: Collection<File>
        get() = _delegate.testProguardFiles

    override val manifestPlaceholders: Map<String, Any>
        get() = _delegate.manifestPlaceholders

    override val multiDexEnabled: Boolean?
        get() = _delegate.multiDexEnabled

    override val multiDexKeepFile: File?
        get() = _delegate.multiDexKeepFile

    override val multiDexKeepProguard: File?
        get() = _delegate.multiDexKeepProguard

    override val name: String
        get() = _delegate.name

    override val isDebuggable: Boolean
        get() = _delegate.isDebuggable

    override val isTestCoverageEnabled: Boolean
        get() = _delegate.isTestCoverageEnabled

    override val isPseudoLocalesEnabled: Boolean
        get() = _delegate.isPseudoLocalesEnabled

    override val isJniDebuggable: Boolean
        get() = _delegate.isJniDebuggable

    override val isRenderscriptDebuggable: Boolean
        get() = _delegate.isRenderscriptDebuggable

    /**
     * Exposed as a function rather than a property, reading the delegate's renderscriptOptimLevel.
     */
    override fun getRenderscriptOptimLevel(): Int = _delegate.renderscriptOptimLevel

    override val isMinifyEnabled: Boolean
        get() = _delegate.isMinifyEnabled

    override val isZipAlignEnabled: Boolean
        get() = _delegate.isZipAlignEnabled

    override val isEmbedMicroApp: Boolean
        get() = _delegate.isEmbedMicroApp

    override val signingConfig: SigningConfig?
        get() = _delegate.signingConfig?.let {
            AGPFactory.newSigningConfig(project, it)
        }

}
