/*
 * Empty base that joins CompatAble with VariantDslInfo and keeps the project for subclasses.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.VariantDslInfo
import org.gradle.api.Project

abstract class AbsVariantDsl<T>(val project: Project, originObj: Any) : CompatAble<T>(originObj),
    VariantDslInfo {

}
