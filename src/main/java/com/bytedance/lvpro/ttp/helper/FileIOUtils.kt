package com.bytedance.lvpro.ttp.helper

import java.io.File

/**
 * File deletion that never throws: a directory goes with everything under it; the result tells
 * whether the path is gone afterwards.
 */
object FileIOUtils {

    fun safeDeleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return true
        }
        return safeDeleteFile(File(path))
    }

    fun safeDeleteFile(file: File?): Boolean {
        if (file == null) {
            return true
        }
        return try {
            if (file.isDirectory) {
                file.listFiles()?.forEach { safeDeleteFile(it) }
            }
            file.delete() || !file.exists()
        } catch (e: Exception) {
            false
        }
    }
}
