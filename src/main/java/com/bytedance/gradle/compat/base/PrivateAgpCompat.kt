/*
 * Extends the public AgpCompat contract with an ObjectFactory. It also adds of* conversions that
 * turn a raw plugin, variant manager or variant scope object into its compat wrapper for a
 * project.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AgpCompat
import com.bytedance.gradle.compat.AppPlugin
import com.bytedance.gradle.compat.LibraryPlugin
import com.bytedance.gradle.compat.VariantManager
import com.bytedance.gradle.compat.VariantScope

import org.gradle.api.Project

interface PrivateAgpCompat : AgpCompat {
    val objectFactory: ObjectFactory
    fun ofAppPlugin(project: Project, origin: Any): AppPlugin
    fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin
    fun ofVariantManager(project: Project, origin: Any): VariantManager
    fun ofVariantScope(project: Project, origin: Any): VariantScope
}
