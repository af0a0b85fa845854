/*
 * Joins CompatAble's wrapping of data with AaptOptions, adding nothing.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.advance.AaptOptions

abstract class AbsAaptOptions<T>(data: Any) : CompatAble<T>(data), AaptOptions
