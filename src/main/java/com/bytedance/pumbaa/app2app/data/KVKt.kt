/*
 * Turns a Bundle, ContentValues or Cursor into a list of KV pairs, and can pull the keys back out
 * of such a list. Each value is turned into text, and KV itself drops it unless value upload is
 * enabled. For a Cursor, values come from the first row only when upload is enabled and a row
 * exists. Otherwise only the column names are listed, with null values.
 */
@file:JvmName("KVKt")

package com.bytedance.pumbaa.app2app.data

import android.content.ContentValues
import android.database.Cursor
import android.os.Bundle
import com.bytedance.pumbaa.app2app.App2AppManager

/**
 * A null bundle gives null, and an empty bundle gives an empty list.
 */
fun Bundle?.toKV(): List<KV>? {
    this ?: return null

    val list = mutableListOf<KV>()
    for (key in keySet()) {
        // Null keys are skipped, so the list may be shorter than keySet.
        if (key != null) {
            val v = get(key)
            list.add(KV(key, v?.toString()))
        }
    }
    return list
}

fun ContentValues?.toKV(): List<KV>? {
    this ?: return null

    val list = mutableListOf<KV>()
    for (key in keySet()) {
        if (key != null) {
            val v = get(key)
            list.add(KV(key, v?.toString()))
        }
    }
    return list
}

fun Cursor?.toKV(): List<KV>? {
    this ?: return null

    val list = mutableListOf<KV>()
    // moveToFirst moves the caller's cursor, which is left on the first row.
    if (App2AppManager.isUploadValueEnable() && moveToFirst()) {
        // only the values of the first row are read
        return readKVFromCurrentPosition()
    } else {
        // This branch also runs for an empty cursor while upload is enabled, so the column names
        // are still reported.
        columnNames ?: return null

        for (key in columnNames) {
            if (key != null) {
                list.add(KV(key, null))
            }
        }
    }
    return list
}

fun Cursor.readKVFromCurrentPosition(): List<KV>? {
    try {
        columnNames ?: return null

        val list = mutableListOf<KV>()
        for (key in columnNames) {
            if (key != null) {
                // Each column is read by its stored type. For example, an INTEGER 42 becomes "42",
                // a FLOAT 1.5 becomes "1.5", and a blob is replaced by the marker <blob>.
                when (getType(getColumnIndex(key))) {
                    Cursor.FIELD_TYPE_NULL -> {
                        list.add(KV(key, null))
                    }
                    Cursor.FIELD_TYPE_INTEGER -> {
                        list.add(KV(key, getLong(getColumnIndex(key)).toString()))
                    }
                    Cursor.FIELD_TYPE_FLOAT -> {
                        list.add(KV(key, getDouble(getColumnIndex(key)).toString()))
                    }
                    Cursor.FIELD_TYPE_STRING -> {
                        list.add(KV(key, getString(getColumnIndex(key)).toString()))
                    }
                    Cursor.FIELD_TYPE_BLOB -> {
                        list.add(KV(key, "<blob>"))
                    }
                    else -> {
                        list.add(KV(key, null))
                    }
                }
            }
        }

        return list
    } catch (t: Throwable) {
        t.printStackTrace()

        return null
    }
}

/**
 * Returns the keys in list order with duplicates kept. Null input gives null.
 */
fun getKVKeyList(kvs: List<KV>?): Array<String>? {
    val list = kvs ?: return null

    return mutableListOf<String>().apply {
        for (kv in list) {
            add(kv.key)
        }
    }.toTypedArray()
}
