/*
 * Hands out the TransformConstants content and scope sets.
 */
package com.bytedance.gradle.compat.advance

interface TransformApiProvider {
    val constants: TransformConstants
}
