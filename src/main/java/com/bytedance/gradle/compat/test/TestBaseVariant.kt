/*
 * Declares a variant contract that accepts a test artifact by name.
 */
package com.bytedance.gradle.compat.test

interface TestBaseVariant {
    fun testArtifact(name: String)
}
