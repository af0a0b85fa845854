/*
 * Describes a generic type such as List<Foo> by hand for reflection: a raw class (List by
 * default), the given arguments, and no owner type.
 */
package com.bytedance.lvpro.ttp.helper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 手动构造带泛型参数的类型，raw 默认为 List
 * */
class ParameterizedTypeImpl(private val raw: Class<*> = List::class.java, private val types: Array<Type>) : ParameterizedType {

    override fun getRawType(): Type {
        return raw
    }

    override fun getActualTypeArguments(): Array<Type> {
        return types
    }

    override fun getOwnerType(): Type? {
        return null
    }

}
