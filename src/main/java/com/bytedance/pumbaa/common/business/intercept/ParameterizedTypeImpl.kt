/*
 * Holds a raw type, an optional owner and the type arguments. Equality and hashing use all three,
 * and the argument arrays are compared by content.
 */
package com.bytedance.pumbaa.common.business.intercept

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A [ParameterizedType] built from class names at run time, so Gson can read generic values.
 */
class ParameterizedTypeImpl(
    private val raw: Type,
    private val owner: Type?,
    private val args: Array<Type>
) : ParameterizedType {
    /**
     * Returns a copy, so callers cannot change the stored arguments.
     */
    override fun getActualTypeArguments(): Array<Type> = args.clone()

    override fun getRawType(): Type = raw

    override fun getOwnerType(): Type? = owner

    override fun equals(other: Any?): Boolean {
        return other is ParameterizedType && raw == other.rawType && owner == other.ownerType &&
            args.contentEquals(other.actualTypeArguments)
    }

    override fun hashCode(): Int = args.contentHashCode() xor raw.hashCode() xor (owner?.hashCode() ?: 0)

    override fun toString(): String {
        val name = (raw as? Class<*>)?.name ?: raw.toString()
        // For example, raw List with argument String gives java.util.List<java.lang.String>. With
        // no arguments the result is just the raw name.
        return if (args.isEmpty()) name else args.joinToString(", ", "$name<", ">") { it.typeName }
    }
}
