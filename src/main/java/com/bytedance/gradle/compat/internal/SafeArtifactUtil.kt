/*
 * Resolves the runtime-classpath PROCESSED_JAR files for a variant. It first resolves them the
 * normal way. If that throws, it checks the collection's failures for a missing full.jar. Only in
 * that case does it fall back to reading the collection's internal artifact results by reflection.
 * Any other failure is rethrown unchanged.
 */
package com.bytedance.gradle.compat.internal

import com.android.build.gradle.internal.dependency.FilteredArtifactCollection
import com.android.build.gradle.internal.dependency.FilteringSpec
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.Reflect
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.artifacts.result.ResolvedArtifactResult
import java.io.File
import java.io.FileNotFoundException

/**
 * Resolves the processed jar artifacts, falling back to the raw artifact results
 * when resolution fails because a project's full.jar is missing.
 */
object SafeArtifactUtil {
    /**
     * Example for scope.name "debug": it matches paths ending in
     * "full_jar/debug/createFullJarDebug/full.jar" or "full_jar/debug/full.jar". A null path never
     * matches.
     */
    internal fun checkProcessedJar(path: String?, scope: VariantScope): Boolean {
        return if (path == null) {
            false
        } else {
            val fullPath =
                "full_jar/" + scope.name + "/createFullJar" + scope.name.capitalize() + "/full.jar"
            val lintPath = "full_jar/" + scope.name + "/full.jar"
            path.endsWith(fullPath) || path.endsWith(lintPath)
        }
    }

    fun processedJarArtifactCollection(scope: VariantScope): Collection<File> {
        var artifactCollection = scope.artifacts.rawArtifacts.getArtifactCollection(
            AndroidArtifacts.ConsumedConfigType.RUNTIME_CLASSPATH,
            AndroidArtifacts.ArtifactScope.ALL,
            AndroidArtifacts.ArtifactType.PROCESSED_JAR
        )
        // Binds the scope so the failure scan below only needs the exception message.
        val errorChecker: (String?) -> Boolean = {
            checkProcessedJar(it, scope)
        }
        var result : Collection<File>?
        try {
            val files = artifactCollection.artifacts.map { it.file }
            result = files
        } catch (e: Throwable) {
            // A null failures list is treated as empty, so no failure matches and the original
            // exception is rethrown.
            val failures = artifactCollection.failures ?: emptyList()
            var errorList = ArrayList<String>()
            // Each failure's whole cause chain is searched, because the FileNotFoundException may
            // be wrapped inside other exceptions.
            val match = failures.any {
                matchException(it) {
                    if (it is FileNotFoundException && errorChecker(it.message)) {
                        errorList.add(it.message!!)
                        true
                    } else false
                }
            }
            result = null
            if (match) {
                // 尝试找到 备选方案！！！
                if (artifactCollection is FilteredArtifactCollection) {
                    // A filtered collection is swapped for the collection in its filteringSpec's
                    // "artifacts" field before the "artifactResults" field is read.
                    val spec = Reflect.on(
                        Reflect.on(artifactCollection).field("filteringSpec").get<FilteringSpec>()
                    ).field("artifacts").get<ArtifactCollection>()
                    artifactCollection = spec
                }
                val collection =
                    Reflect.on(artifactCollection).field("artifactResults").get<Iterable<ResolvedArtifactResult>>()
                result = collection.map { it.file }
            }
            // Reached with null only when no failure matched, so the caller sees the original
            // exception.
            if (result == null) {
                throw e
            }
        }
        return result
    }

    /**
     * Returns true at the first throwable in the chain, starting at t, that block accepts. It
     * returns false when t is null or the chain ends without a match.
     */
    private fun matchException(t: Throwable?, block: (Throwable) -> Boolean): Boolean {
        var tempThrowable: Throwable? = t
        while (tempThrowable != null) {
            if (block(tempThrowable)) {
                return true
            }
            if (tempThrowable.cause == null) {
                return false
            }
            tempThrowable = tempThrowable.cause
        }
        return false
    }
}
