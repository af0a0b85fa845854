/*
 * An AppExtension with no added members, typed for dynamic features.
 */
package com.bytedance.gradle.compat

interface DynamicFeatureExtension : AppExtension
