/*
 * Empty base that joins CompatAble with BaseVariantData and keeps the project and wrapped object
 * public.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

abstract class AbsVariantData<T>(val _project: Project, val data: Any) : CompatAble<T>(data),
    BaseVariantData {

}
