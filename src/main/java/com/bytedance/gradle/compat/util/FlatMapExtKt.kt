/*
 * Gathers AndroidManifest.xml files from a list of paths. A directory contributes only its direct
 * children with that name, not nested ones, and an existing file with that name contributes
 * itself. Every other path is dropped.
 */
@file:JvmName("FlatMapExtKt")

package com.bytedance.gradle.compat.util

import java.io.File

fun List<File>.flatMapManifest(): List<File> {
    val result = mutableListOf<File>()
    forEach { bundleDir ->
        if (bundleDir.isDirectory && bundleDir.exists()) {
            bundleDir.listFiles()?.forEach { file ->
                if (file.name == "AndroidManifest.xml") {
                    result.add(file)
                }
            }
        } else if (bundleDir.exists() && bundleDir.name == "AndroidManifest.xml") {
            result.add(bundleDir)
        }
    }
    return result
}
