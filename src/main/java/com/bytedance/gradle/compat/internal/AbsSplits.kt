package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.base.CompatAble

/**
 * @Splits
 */
abstract class AbsSplits<T>(data: Any) : CompatAble<T>(data), Splits
