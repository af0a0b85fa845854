/*
 * Function named like a constructor; each call reads the constants from agpInternalImpl's
 * transform API provider.
 */
package com.bytedance.gradle.compat.advance

import com.bytedance.gradle.compat.agpInternalImpl

fun TransformManager(): TransformConstants =
    agpInternalImpl.transformApiProvider().constants
