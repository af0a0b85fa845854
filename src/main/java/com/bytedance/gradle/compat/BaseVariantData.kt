/*
 * Gives variant data access to the GlobalScope that holds the project.
 */
package com.bytedance.gradle.compat

interface BaseVariantData {
    val globalScope: GlobalScope
}
