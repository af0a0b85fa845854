package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.SplitOptions
import com.bytedance.gradle.compat.base.CompatAble

/**
 * @SplitOptions
 */
abstract class AbsSplitOptions<T>(data: Any) : CompatAble<T>(data),
    SplitOptions
