package com.bytedance.gradle.compat

import java.io.File

/**
 * Callers should check isPresent before relying on the file from asFile.
 */
interface ArtifactProvider {
    /**
     * get the file,  do not modify
     */
    fun asFile(): File

    /**
     * check the artifact is present
     */
    fun isPresent(): Boolean
}
