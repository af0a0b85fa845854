/*
 * Turns configured values into objects that match a called method's return type, named either by
 * its type name or by a TypeInfo tree. getResultByReturnType converts a string value by type name:
 * it converts primitives and their boxes directly and sends arrays and other classes through
 * GsonUtils. getDefaultResultByReturnType supplies a fallback value when none was given.
 * getParameterizedType rebuilds a generic Type from TypeInfo, and getResultByTypeInfo deserializes
 * JSON into that Type. Class lookups go through Class.forName, so an unknown name throws
 * ClassNotFoundException instead of yielding null.
 */
package com.bytedance.pumbaa.common.business.intercept

import android.content.ClipData
import android.location.Location
import android.telephony.CellLocation
import com.bytedance.pumbaa.base.settings.TypeInfo
import com.bytedance.pumbaa.common.business.gson.GsonUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.lang.reflect.Type
import java.util.Collections

/**
 * 通过返回值类型，来获取对应的某些值
 */
object ReturnTypeUtil {

    /**
     * 解析模型，将值转换为对应的类型
     */
    fun getResultByReturnType(defaultValue: String, calledMethodReturnType: String?): Any? {
        var result: Any? = defaultValue
        if (calledMethodReturnType != null) {
            // Scalar conversions are unguarded: "abc" for "int" throws NumberFormatException, and
            // "char" needs exactly one character or single() throws. "boolean" yields true only
            // for "true" in any letter case. Array names go through GsonUtils.fromJson, so
            // malformed JSON falls back to an empty array of that type.
            when (calledMethodReturnType) {
                "java.lang.Integer", "int" -> result = defaultValue.toInt()

                "java.lang.String" -> result = defaultValue

                "java.lang.Long", "long" -> result = defaultValue.toLong()

                "java.lang.Boolean", "boolean" -> result = defaultValue.toBoolean()

                "java.lang.Double", "double" -> result = defaultValue.toDouble()

                "java.lang.Float", "float" -> result = defaultValue.toFloat()

                "java.lang.Character", "char" -> result = defaultValue.single()

                "java.lang.Byte", "byte" -> result = defaultValue.toByte()

                "java.lang.Short", "short" -> result = defaultValue.toShort()

                "boolean[]" -> result = GsonUtils.fromJson(defaultValue, BooleanArray::class.java) ?: BooleanArray(0)

                "char[]" -> result = GsonUtils.fromJson(defaultValue, CharArray::class.java) ?: CharArray(0)

                "byte[]" -> result = GsonUtils.fromJson(defaultValue, ByteArray::class.java) ?: ByteArray(0)

                "short[]" -> result = GsonUtils.fromJson(defaultValue, ShortArray::class.java) ?: ShortArray(0)

                "int[]" -> result = GsonUtils.fromJson(defaultValue, IntArray::class.java) ?: IntArray(0)

                "long[]" -> result = GsonUtils.fromJson(defaultValue, LongArray::class.java) ?: LongArray(0)

                "float[]" -> result = GsonUtils.fromJson(defaultValue, FloatArray::class.java) ?: FloatArray(0)

                "double[]" -> result = GsonUtils.fromJson(defaultValue, DoubleArray::class.java) ?: DoubleArray(0)

                // 其他类型按类名反序列化
                else -> result = if (defaultValue.isBlank()) {
                    // A blank value for an unlisted type means no result at all.
                    null
                } else {
                    // GsonUtils.fromJson returns null on bad JSON, but classForTypeName runs first
                    // and its ClassNotFoundException is not caught here.
                    GsonUtils.fromJson(defaultValue, classForTypeName(calledMethodReturnType))
                }
            }
        } else {
            // Without a return type name the value is discarded and null is returned.
            result = null
        }
        return result
    }

    /**
     * 按类名获取Class，支持"java.lang.String[]"形式的数组类型名
     */
    private fun classForTypeName(typeName: String): Class<*> {
        if (!typeName.endsWith("[]")) {
            return Class.forName(typeName)
        }
        // Removes one "[]" per call: "java.lang.String[][]" resolves String, then String[], then
        // String[][].
        val componentType = classForTypeName(typeName.removeSuffix("[]"))
        // A zero-length instance is created only to read its runtime array class.
        return java.lang.reflect.Array.newInstance(componentType, 0).javaClass
    }

    /**
     * 获取默认返回值
     */
    fun getDefaultResultByReturnType(
        defaultResult: Any?,
        calledMethodReturnType: String?
    ): Any? {
        // A non-null defaultResult always wins; the table below is used only when it is null, and
        // names it does not list give null. The java.util.List, Set and Map entries are shared
        // immutable empties, whereas ArrayList, HashSet, LinkedHashSet, HashMap and LinkedHashMap
        // give new mutable instances.
        return defaultResult ?: when (calledMethodReturnType) {
            //基本类型
            "java.lang.Integer", "int" -> -1
            "java.lang.String" -> ""
            "java.lang.Long", "long" -> -1L
            "java.lang.Boolean", "boolean" -> false
            "java.lang.Float", "float" -> -1F
            "java.lang.Double", "double" -> -1.0
            "java.lang.Byte", "byte" -> "-1".toByte()
            "java.lang.Short", "short" -> "-1".toShort()
            "java.lang.Character", "char" -> ' '
            //基本类型数组
            "boolean[]" -> BooleanArray(0)
            "short[]" -> ShortArray(0)
            "char[]" -> CharArray(0)
            "byte[]" -> ByteArray(0)
            "int[]" -> IntArray(0)
            "long[]" -> LongArray(0)
            "float[]" -> FloatArray(0)
            "double[]" -> DoubleArray(0)
            //数组
            "java.lang.String[]" -> arrayOfNulls<String?>(0)
            "java.lang.Boolean[]" -> arrayOfNulls<Boolean?>(0)
            "java.lang.Short[]" -> arrayOfNulls<Short?>(0)
            "java.lang.Character[]" -> arrayOfNulls<Char?>(0)
            "java.lang.Float[]" -> arrayOfNulls<Float?>(0)
            "java.lang.Byte[]" -> arrayOfNulls<Byte?>(0)
            "java.lang.Integer[]" -> arrayOfNulls<Int?>(0)
            "java.lang.Long[]" -> arrayOfNulls<Long?>(0)
            "java.lang.Double[]" -> arrayOfNulls<Double?>(0)
            //集合类
            "java.util.List" -> Collections.EMPTY_LIST
            "java.util.ArrayList" -> ArrayList<Any?>(0)
            "java.util.Set" -> Collections.EMPTY_SET
            "java.util.HashSet" -> HashSet<Any>(0)
            "java.util.LinkedHashSet" -> LinkedHashSet<Any>(0)
            "java.util.Map" -> Collections.EMPTY_MAP
            "java.util.LinkedHashMap" -> LinkedHashMap<Any?, Any?>(0)
            "java.util.HashMap" -> HashMap<Any?, Any?>(0)

            //特殊类
            "android.content.ClipData" -> ClipData.newPlainText("", "")
            "android.location.Location" -> Location("")
            "android.telephony.CellLocation" -> CellLocation.getEmpty()
            "com.google.android.gms.ads.identifier.AdvertisingIdClient\$Info" -> AdvertisingIdClient.Info(
                "00000000-0000-0000-0000-000000000000", true
            )

            else -> null
        }
    }

    /**
     * 根据[TypeInfo]获取方法的返回类型。
     * @param typeInfo the type name info.
     * @return the result type.
     */
    @Throws(ClassNotFoundException::class)
    fun getParameterizedType(typeInfo: TypeInfo): Type {
        val rawTypeName = typeInfo.rawTypeName
        val rawType = Class.forName(rawTypeName)

        //上级泛型类型名称
        val ownerTypeName = typeInfo.ownerTypeName
        //上级泛型类型
        val ownerType = ownerTypeName?.let { Class.forName(it) }
        //泛型参数类型
        val argumentTypes = typeInfo.argumentTypeNames?.map {
            // Each argument is itself a TypeInfo, so nested generics recurse: a List whose
            // argument is a Map of String to Integer builds an outer type whose single argument is
            // the inner Map type.
            getParameterizedType(it)
        }?.toTypedArray() ?: emptyArray()

        // A TypeInfo with no arguments is still wrapped, with an empty argument array.
        return ParameterizedTypeImpl(rawType, ownerType, argumentTypes)
    }

    /**
     * 根据[TypeInfo]获取方法的结果（用于mock时）。
     * @param defaultValue hook时返回内容的json String体
     * @param typeInfo the type name info.
     * @return the result.
     */
    @Throws(ClassNotFoundException::class)
    fun getResultByTypeInfo(defaultValue: String, typeInfo: TypeInfo): Any? {
        // The literal rawTypeName "null" marks a result that should be null, and the check comes
        // before any class lookup.
        if (typeInfo.rawTypeName == "null") {
            return null
        }
        // JSON errors give null through GsonUtils.fromJson, while class names that cannot be
        // loaded throw from getParameterizedType.
        return GsonUtils.fromJson<Any>(defaultValue, getParameterizedType(typeInfo))
    }
}
