/*
 * Gives the files of a variant's class, jar, processed-jar and AAR artifact collections.
 */
package com.bytedance.gradle.compat

import java.io.File

interface BaseVariantArtifactsCollection {
    fun classesArtifactCollection(): Collection<File>
    fun jarArtifactCollection(): Collection<File>
    fun processedJarArtifactCollection(): Collection<File>
    fun aarArtifactCollection(): Collection<File>
}
