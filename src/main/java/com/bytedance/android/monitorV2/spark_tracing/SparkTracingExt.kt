package com.bytedance.android.monitorV2.spark_tracing

/**
 * This is the uppercased simple class name plus the identity hash, for example "FOO_12345".
 */
fun Any.uniqueId(): String {
    return "${this::class.java.simpleName.uppercase()}_${System.identityHashCode(this)}"
}

fun String.toNativeKey(): String {
    return this.replace(".", "_")
}

/**
 * Values are tagged as "tag;value". Null and other types get no tag and read back as null.
 */
fun Any?.serializeToNative(): String {
    return when (this) {
        is String -> "__st_string;$this"
        is Number -> "__st_number;$this"
        is Boolean -> "__st_bool;$this"
        else -> ""
    }
}

fun String?.deserializeFromNative(): Any? {
    this ?: return null

    // The tag ends at the first ';', so a string value may itself contain ';'. Numbers return
    // as Double, so 3 becomes 3.0.
    val splitted = split(";", limit = 2)
    if (splitted.size != 2) return null
    return when (splitted[0]) {
        "__st_bool" -> splitted[1].toBooleanStrictOrNull()
        "__st_string" -> splitted[1]
        "__st_number" -> splitted[1].toDoubleOrNull()
        else -> null
    }
}
