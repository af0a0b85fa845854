package com.jalnemex.core.adapter

// The response helpers in call form: isBlock(response). TTKResponseExt.kt holds the extension form.

/** True only for a response that asks for a block; no response means pass. */
fun isBlock(response: TTKResponse?): Boolean = response?.block == true

/** The status code, or -1 when there is no response. */
fun getStatusCode(response: TTKResponse?): Int = response?.statusCode ?: -1

/** The reason, or "" when there is no response. */
fun getDescription(response: TTKResponse?): String = response?.description ?: ""
