/*
 * Creates an object from a class name given at run time by calling its no-argument constructor.
 * Any failure is logged to logcat and gives null.
 */
package com.bytedance.helios.network.util

import android.util.Log
import com.bytedance.helios.common.utils.LogUtil

internal object ServiceUtil {
    fun loadService(serviceName: String): Any? {
        return try {
            val clazz = Class.forName(serviceName)
            val ctor = clazz.getDeclaredConstructor()
            ctor.newInstance()
        } catch (t: Throwable) {
            LogUtil.logcat("Helios:Network-Common", null, Log.ERROR, t)
            return null
        }
    }
}
