package com.bytedance.privacy.basics

import android.net.Uri
import com.google.gson.Gson

/**
 * The SDKs' shared Gson (settings models, cached regions).
 */
val gson: Gson by lazy { Gson() }

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

/**
 * Plain-call form of [String.isNotNullOrEmpty] for Kotlin callers.
 */
@JvmName("isNotNullOrEmptyOf")
fun isNotNullOrEmpty(str: String?): Boolean = str.isNotNullOrEmpty()

fun String?.takeIfNotNullOrEmpty(): String? = if (isNullOrEmpty()) null else this

fun String.takeIfNotEmpty(): String? = if (isEmpty()) null else this

/**
 * Plain-call form of [String.takeIfNotEmpty] for Kotlin callers.
 */
@JvmName("takeIfNotEmptyOf")
fun takeIfNotEmpty(str: String): String? = str.takeIfNotEmpty()

/**
 * The URI without its query; any fragment stays. Opaque URIs, and any that cannot be rebuilt,
 * are returned unchanged.
 */
fun Uri.getUriWithoutQuery(): String {
    return if (isHierarchical.not()) {
        this.toString()
    } else {
        try {
            buildUpon().clearQuery().build().toString()
        } catch (e: Throwable) {
            this.toString()
        }
    }
}

/**
 * Plain-call form of [Uri.getUriWithoutQuery] for Kotlin callers.
 */
@JvmName("getUriWithoutQueryOf")
fun getUriWithoutQuery(uri: Uri): String = uri.getUriWithoutQuery()
