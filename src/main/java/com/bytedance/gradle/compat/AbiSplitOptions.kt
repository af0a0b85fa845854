package com.bytedance.gradle.compat

/**
 * These are ABI split options, adding only the universal-APK switch.
 */
interface AbiSplitOptions : SplitOptions {

    /**
     * 是否同时生成通用包，通用包是这次构建所有 abi 的 apk
     * 集合，常用于调试。
     */
    fun isUniversalApk(): Boolean
}
