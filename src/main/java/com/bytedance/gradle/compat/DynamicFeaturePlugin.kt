/*
 * An AndroidPlugin with no members of its own, for dynamic features.
 */
package com.bytedance.gradle.compat

interface DynamicFeaturePlugin : AndroidPlugin
