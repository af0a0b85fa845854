/*
 * Empty base that joins CompatAble with VariantType and stores the project beside the wrapped
 * object.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.VariantType
import org.gradle.api.Project

abstract class AbsVariantType<T>(val project: Project, data: Any) : CompatAble<T>(data),
    VariantType {
}
