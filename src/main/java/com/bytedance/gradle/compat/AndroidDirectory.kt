package com.bytedance.gradle.compat

import java.io.File

/**
 * Read-only SDK paths; the interface declares no way to change them.
 */
interface AndroidDirectory {

    /**
     * android sdk directory
     */
    val sdkDirectory: File

    /**
     * android sdk`s build-tools directory.
     */
    val buildToolDirectory: File

    /**
     * all build tool directory
     */
    val allBuildToolDirectory: File

    /**
     * get android sdk`s adb file
     */
    val adbExecutable: File

    /**
     * get ndk directory file
     */
    val ndkDirectory: File

    /**
     * get bootClasspath
     */
    val bootClasspath: List<File>

}
