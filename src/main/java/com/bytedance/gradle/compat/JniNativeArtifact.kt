/*
 * Names the kinds of JNI and native library outputs that jniNativeLibs can look up.
 */
package com.bytedance.gradle.compat

enum class JniNativeArtifact {
    LIBRARY_JNI,
    MERGED_JNI_LIBS,
    NDK_LIBS,
    MERGED_NATIVE_LIBS,
    STRIPPED_NATIVE_LIBS,
}
