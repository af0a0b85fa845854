package com.jalnemex.core.adapter

// The response helpers in extension form: response.isBlock(), for a response that may be null.

fun TTKResponse?.isBlock(): Boolean = isBlock(this)

fun TTKResponse?.getStatusCode(): Int = getStatusCode(this)

fun TTKResponse?.getDescription(): String = getDescription(this)
