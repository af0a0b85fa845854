package com.bytedance.gradle.compat.advance

/**
 * The transform pipeline streams TransformManager can return as files.
 */
enum class StreamFilterType {
    NATIVE_LIBS, RESOURCES, PROJECT_RESOURCES
}
