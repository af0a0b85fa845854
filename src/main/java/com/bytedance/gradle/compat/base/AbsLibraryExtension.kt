/*
 * Adapts an Android Gradle plugin extension object to the LibraryExtension interface. Each
 * property reads the origin object handed to CompatAble through a fresh cast to AndroidConfig or
 * BaseExtension, so nothing is cached. An origin of the wrong type shows up as a
 * ClassCastException on first access, not at construction.
 */
package com.bytedance.gradle.compat.base

import com.android.build.gradle.AndroidConfig
import com.android.build.gradle.BaseExtension
import com.bytedance.gradle.compat.LibraryExtension
import com.bytedance.gradle.compat.LibraryVariant
import java.io.File
import org.gradle.api.Project

abstract class AbsLibraryExtension<T>(val project: Project, origin: Any) : CompatAble<T>(origin),
    LibraryExtension {
    /**
     * Because of generic erasure, this cast checks only that variants is a List; each element is
     * cast when a caller reads it as a LibraryVariant.
     */
    override val libraryVariants: List<LibraryVariant>
        get() = this.variants as List<LibraryVariant>


    private val androidConfig: AndroidConfig
        get() {
            return origin as AndroidConfig
        }
    override val buildToolsVersion: String?
        get() {
            return androidConfig.buildToolsVersion
        }
    override val compileSdkVersion: String?
        get() {
            return androidConfig.compileSdkVersion
        }
    override val flavorDimensionList: List<String>
        get() {
            return androidConfig.flavorDimensionList
        }


    private val baseExt: BaseExtension
        get() {
            return origin as BaseExtension
        }
    override val sdkDirectory: File
        get() {
            return baseExt.sdkDirectory
        }
    override val ndkDirectory: File
        get() {
            return baseExt.ndkDirectory
        }

    /**
     * The build-tools folder under the SDK, for example /sdk gives /sdk/build-tools.
     */
    override val allBuildToolDirectory: File
        get() {
            return File(sdkDirectory, "build-tools")
        }
    /**
     * Joins the build-tools folder with the version string, so version 30.0.3 gives
     * /sdk/build-tools/30.0.3; java.io.File throws NullPointerException if that version is null.
     */
    override val buildToolDirectory: File
        get() {
            return File(allBuildToolDirectory, baseExt.buildToolsVersion)
        }
    override val bootClasspath: List<File>
        get() {
            return baseExt.bootClasspath
        }
    override val adbExecutable: File
        get() {
            return baseExt.adbExecutable
        }


}
