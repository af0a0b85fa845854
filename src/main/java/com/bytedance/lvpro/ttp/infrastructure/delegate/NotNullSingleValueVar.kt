/*
 * Property delegate holding a value that must be set once before it is read.
 */
package com.bytedance.lvpro.ttp.infrastructure.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 非空且只允许赋值一次的属性委托
 */
class NotNullSingleValueVar<T> : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    public override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: throw IllegalStateException("${property.name} is not initialized!")

    public override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Null marks the unset state, so assigning null keeps it unset; any second non-null
        // assignment throws, even with an equal value.
        if (this.value == null) {
            this.value = value
        } else {
            throw IllegalStateException("${property.name} is already initialized!")
        }
    }
}
