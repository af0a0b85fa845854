/*
 * Parses a file's full text into clazz with one shared Gson instance, returning null when the file
 * does not exist.
 */
@file:JvmName("GsonUtilKt")

package com.bytedance.gradle.compat.util

import com.google.gson.Gson
import java.io.File

val globalGson = Gson()

fun <T> File.loadGson(clazz: Class<T>): T? {
    return if (exists()) {
        readText().let {
            globalGson.fromJson(it, clazz)
        }
    } else {
        return null
    }
}
