/*
 * Searches a file tree bottom-up and returns the first entry matching name, or null.
 */
package com.bytedance.gradle.compat.util

import java.io.File

object FileUtils {

    fun walkBottomUpFindFile(file: File, name: String): File? {
        return file.walkBottomUp().firstOrNull { it.name == name }
    }
}
