/*
 * Turns a path string into a File, exposed to Java as FileUtilsKt.
 */
@file:JvmName("FileUtilsKt")

package com.bytedance.gradle.compat.util

import java.io.File

fun String.path2File(): File {
    return File(this)
}
