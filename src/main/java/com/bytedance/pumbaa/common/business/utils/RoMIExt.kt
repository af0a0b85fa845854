/*
 * Extension helpers that choose between the direct and reflective lookups in RoMI by
 * ExtraInfo.isReflection, using the receiver Int as the API id.
 */
package com.bytedance.pumbaa.common.business.utils

import com.bytedance.helios.statichook.api.ExtraInfo
import java.lang.reflect.Method

fun Int.toRoMiId(extraInfo: ExtraInfo, thisOrClass: Any?): Int? {
  // On the reflection path the receiver is ignored and the id comes from the Method alone.
  return if (extraInfo.isReflection) RoMI.getReflectionApiId(thisOrClass) else RoMI.getApiId(this)
}

/**
 * For a reflective call, parameters[0] is passed as thisOrClass and the rest shift down one index.
 * Empty parameters or a non-Method thisOrClass give 0.
 */
fun Int.getExtraId(extraInfo: ExtraInfo, thisOrClass: Any?, parameters: Array<Any?>?) :Int{
  return if (extraInfo.isReflection) {
    parameters?.takeIf {
      it.isNotEmpty() && thisOrClass is Method
    }?.let {
      RoMI.getExtraId(this, it[0], it.copyOfRange(1, it.size))
    } ?: 0
  } else {
    RoMI.getExtraId(this, thisOrClass, parameters)
  }
}
