/*
 * A BaseVariantData with no members added, typed for applications.
 */
package com.bytedance.gradle.compat

interface ApplicationVariantData : BaseVariantData
