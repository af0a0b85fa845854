/*
 * Exposes an application module's android extension through the compat AppExtension. It reads the
 * wrapped origin by casting it to AndroidConfig or BaseExtension on each access. Signing configs
 * are looked up or created on the real extension and wrapped by AGPFactory.
 */
package com.bytedance.gradle.compat.base

import com.android.build.gradle.AndroidConfig
import com.android.build.gradle.BaseExtension
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.AppExtension
import com.bytedance.gradle.compat.ApplicationVariant
import com.bytedance.gradle.compat.SigningConfig
import java.io.File
import org.gradle.api.Project

/**
 * Wraps the android extension of an application module, as AbsLibraryExtension does for libraries,
 * plus its signing configs.
 */
abstract class AbsAppExtension<T>(val project: Project, origin: Any) : CompatAble<T>(origin), AppExtension {

    /**
     * Unchecked cast of the base class's variants; it holds only if every variant is an
     * ApplicationVariant.
     */
    override val applicationVariants: List<ApplicationVariant>
        get() = this.variants as List<ApplicationVariant>

    override fun findSignConfig(name: String): SigningConfig? {
        // Null when no config has that name; otherwise a fresh wrapper on each call.
        return baseExt.signingConfigs.findByName(name)?.let { AGPFactory.newSigningConfig(project, it) }
    }

    /**
     * Adds a signing config named name and lets block fill it in; false if one of that name exists.
     */
    override fun createSignConfig(name: String, block: SigningConfig.() -> Unit): Boolean {
        // An existing name returns false without running block, so the config is never changed
        // twice.
        if (baseExt.signingConfigs.findByName(name) != null) {
            return false
        }
        // The config is created first, then block fills it in through the wrapper.
        AGPFactory.newSigningConfig(project, baseExt.signingConfigs.create(name)).block()
        return true
    }

    /**
     * Cast on every read; an origin that is not an AndroidConfig throws ClassCastException here.
     */
    private val androidConfig: AndroidConfig
        get() = origin as AndroidConfig
    override val buildToolsVersion: String
        get() = androidConfig.buildToolsVersion
    override val compileSdkVersion: String?
        get() = androidConfig.compileSdkVersion
    override val flavorDimensionList: List<String>
        get() = androidConfig.flavorDimensionList

    private val baseExt: BaseExtension
        get() = origin as BaseExtension
    override val sdkDirectory: File
        get() = baseExt.sdkDirectory
    override val ndkDirectory: File
        get() = baseExt.ndkDirectory
    /**
     * E.g. an SDK at <sdk> gives <sdk>/build-tools.
     */
    override val allBuildToolDirectory: File
        get() = File(sdkDirectory, "build-tools")
    /**
     * Gives <sdk>/build-tools/<buildToolsVersion>, the folder for the configured build-tools
     * version.
     */
    override val buildToolDirectory: File
        get() = File(allBuildToolDirectory, baseExt.buildToolsVersion)
    override val bootClasspath: List<File>
        get() = baseExt.bootClasspath
    override val adbExecutable: File
        get() = baseExt.adbExecutable
}
