/*
 * Translates the compat AndroidArtifacts enums for config type, scope and artifact type into the
 * Android Gradle plugin's internal publishing enums, then forwards artifact queries to
 * rawArtifacts. Every query method maps its three arguments in order and passes them on. The scope
 * mapping is left abstract for subclasses. Values without a mapping raise IllegalStateException
 * through error(), before rawArtifacts is reached. getArtifactProvider only forwards to the
 * subclass's findArtifactProvider.
 */
package com.bytedance.gradle.compat.base

import com.android.build.gradle.internal.publishing.AndroidArtifacts as AGPAndroidArtifacts
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.VariantArtifacts
import org.gradle.api.Project
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

abstract class AbsVariantArtifacts<T>(val project: Project, data: Any) : CompatAble<T>(data),
    VariantArtifacts {

    /**
     * Subclasses decide how a provider type is found; getArtifactProvider adds no checks around
     * it.
     */
    abstract fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider

    override fun getArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        return findArtifactProvider(type)
    }

    /**
     * Only the four listed constants map one to one; any other compat constant throws
     * IllegalStateException whose message names the value. Subclasses can override this to cover
     * more.
     */
    open fun map(type: AndroidArtifacts.ConsumedConfigType): AGPAndroidArtifacts.ConsumedConfigType {
        return when (type) {
            AndroidArtifacts.ConsumedConfigType.COMPILE_CLASSPATH -> {
                AGPAndroidArtifacts.ConsumedConfigType.COMPILE_CLASSPATH
            }
            AndroidArtifacts.ConsumedConfigType.RUNTIME_CLASSPATH -> {
                AGPAndroidArtifacts.ConsumedConfigType.RUNTIME_CLASSPATH
            }
            AndroidArtifacts.ConsumedConfigType.PROVIDED_CLASSPATH -> {
                AGPAndroidArtifacts.ConsumedConfigType.PROVIDED_CLASSPATH
            }
            AndroidArtifacts.ConsumedConfigType.ANNOTATION_PROCESSOR -> {
                AGPAndroidArtifacts.ConsumedConfigType.ANNOTATION_PROCESSOR
            }
            else -> {
                error("error ConsumedConfigType $type")
            }
        }
    }

    /**
     * Subclasses supply the scope mapping because it is not shared here.
     */
    abstract fun map(scope: AndroidArtifacts.ArtifactScope): AGPAndroidArtifacts.ArtifactScope

    /**
     * Throws NotImplementedError unless a subclass overrides it.
     */
    open fun flatMap(scope: AndroidArtifacts.ArtifactScope): List<AGPAndroidArtifacts.ArtifactScope> {
        TODO("not implemented")
    }

    // Types without an explicit mapping are looked up by their enum name
    open fun map(artifactType: AndroidArtifacts.ArtifactType): AGPAndroidArtifacts.ArtifactType {
        return when (artifactType) {
            AndroidArtifacts.ArtifactType.MANIFEST -> {
                AGPAndroidArtifacts.ArtifactType.MANIFEST
            }
            AndroidArtifacts.ArtifactType.AAR -> {
                AGPAndroidArtifacts.ArtifactType.AAR
            }
            AndroidArtifacts.ArtifactType.JAR -> {
                AGPAndroidArtifacts.ArtifactType.JAR
            }
            AndroidArtifacts.ArtifactType.PROCESSED_JAR -> {
                AGPAndroidArtifacts.ArtifactType.PROCESSED_JAR
            }
            AndroidArtifacts.ArtifactType.CLASSES -> {
                AGPAndroidArtifacts.ArtifactType.CLASSES
            }
            else -> {
                // valueOf throws IllegalArgumentException when the plugin enum on the classpath
                // has no constant with that name; the catch turns it into IllegalStateException
                // naming the type.
                try {
                    AGPAndroidArtifacts.ArtifactType.valueOf(artifactType.name)
                } catch (e: Throwable) {
                    error("can't support type $artifactType")
                }
            }
        }
    }

    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection {
        // The arguments map left to right, so an unmapped configType fails before scope or
        // artifactType are looked at.
        return rawArtifacts.getArtifactCollection(
            map(
                configType
            ), map(scope), map(artifactType)
        )

    }

    /**
     * Same mapping as getArtifactCollection, but returns only the files.
     */
    override fun getArtifactFileCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): FileCollection {
        return rawArtifacts.getArtifactFileCollection(
            map(
                configType
            ), map(scope), map(artifactType)
        )
    }

    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
        attributeMap: kotlin.collections.Map<Attribute<kotlin.String>, kotlin.String>?
    ): ArtifactCollection {
        // attributeMap is passed through unchanged, including when it is null.
        return rawArtifacts.getArtifactCollection(
            map(
                configType
            ), map(scope), map(artifactType), attributeMap
        )
    }

}
