/*
 * Library-variant wrapper inheriting all base-variant behavior, adding only a private getter that
 * recasts origin to the AGP LibraryVariant.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.LibraryVariant
import org.gradle.api.Project

abstract class AbsLibVariant<T>(project: Project, origin: Any) : AbsBaseVariant<T>(project, origin), LibraryVariant {
    private val _delegate: com.android.build.gradle.api.LibraryVariant get() = origin as com.android.build.gradle.api.LibraryVariant
}
