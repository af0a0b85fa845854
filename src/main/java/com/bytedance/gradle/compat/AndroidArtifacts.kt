package com.bytedance.gradle.compat

/**
 * The compat side of AGP's AndroidArtifacts enums; AbsVariantArtifacts and the version
 * VariantArtifactsImpl map them onto the running AGP's constants (other ArtifactType names by name).
 */
object AndroidArtifacts {
    enum class ConsumedConfigType {
        COMPILE_CLASSPATH, RUNTIME_CLASSPATH, PROVIDED_CLASSPATH, ANNOTATION_PROCESSOR
    }

    enum class ArtifactScope {
        ALL, EXTERNAL, MODULE
    }

    enum class ArtifactType {
        MANIFEST, AAR, JAR, PROCESSED_JAR, CLASSES, CLASSES_JAR
    }
}
