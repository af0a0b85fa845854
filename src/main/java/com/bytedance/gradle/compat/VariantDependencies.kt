/*
 * Gives a variant's compile and runtime classpath Gradle configurations.
 */
package com.bytedance.gradle.compat

import org.gradle.api.artifacts.Configuration

interface VariantDependencies {
    val compileClasspath: Configuration
    val runtimeClasspath: Configuration
}
