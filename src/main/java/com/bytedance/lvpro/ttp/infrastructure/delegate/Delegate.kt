/*
 * Factory returning a new NotNullSingleValueVar on each call, so every delegated property keeps
 * its own storage.
 */
package com.bytedance.lvpro.ttp.infrastructure.delegate

import kotlin.properties.ReadWriteProperty

/**
 * 属性委托工具
 *
 */
object Delegate {

    fun <T> notNullSingleValue(): ReadWriteProperty<Any?, T> {
        return NotNullSingleValueVar()
    }
}
