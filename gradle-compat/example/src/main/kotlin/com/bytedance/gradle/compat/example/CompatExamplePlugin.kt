/*
 * Exercises the compat library against a real Android project. apply stores an insertion-ordered
 * map as the extra property compatReport, registers ExampleTransform on application modules, and
 * defers report to afterEvaluate. report fills one line per job key, J1 to J12 except J10, by
 * querying AGP through the library's facades, and writes paths relative to the build directory. It
 * also registers compatHello and a per-variant task through the AGP task factory, and compatWork
 * through Gradle's own registry. The nested actions, tasks and transform are what those
 * registrations instantiate, and afterEvaluate logs the map in key order.
 */
package com.bytedance.gradle.compat.example

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.internal.tasks.AndroidVariantTask
import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.AppExtension
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.CompatTask
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.TaskCreationAction
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import com.bytedance.gradle.compat.extension.compatVariant
import org.gradle.api.DefaultTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.TaskProvider
import java.io.File
import java.io.Serializable

/**
 * A Gradle plugin that reaches AGP only through the compat library. Applied after an Android
 * plugin, it writes one line per job into the project's "compatReport" map once the project is
 * evaluated, and adds two tasks: "compatHello" (registered the AGP way) and "compatWork" (worker API).
 */
class CompatExamplePlugin : Plugin<Project> {

    override fun apply(project: Project) {
        // linkedMapOf keeps insertion order, so the log lists jobs in the order report writes
        // them; the same map object is exposed as the extra property so callers can read it after
        // evaluation.
        val report = linkedMapOf<String, String>()
        project.extensions.extraProperties.set("compatReport", report)
        // Registered during apply rather than in afterEvaluate; library modules never get the
        // transform.
        if (AGP.isApplicationModule(project)) {
            // J11: a transform registered through the compat extension
            AGP.withAppExtension(project).registerTransform(ExampleTransform())
        }
        // report reads variants, so it runs only once the project has been evaluated; logging
        // follows so every line is already present.
        project.afterEvaluate {
            report(project, report)
            report.forEach { (job, line) -> project.logger.lifecycle("$job: $line") }
        }
    }

    private fun report(project: Project, report: MutableMap<String, String>) {
        // Turns an absolute file into its path under buildDir, e.g.
        // buildDir/intermediates/res/merged/debug becomes intermediates/res/merged/debug.
        val rel = { f: File -> f.relativeTo(project.buildDir).path }
        report["J1"] = "AGP ${AGP.agpVersion()} code ${AGP.agpVersionCode()} supported ${AGP.isSupport()}"
        report["J2"] = "android ${AGP.isAndroidModule(project)} application ${AGP.isApplicationModule(project)} " +
            "base ${AGP.isBaseApplicationModule(project)} library ${AGP.isLibraryModule(project)} " +
            "feature ${AGP.isDynamicFeatureModule(project)}"
        val plugin = AGP.withAndroidPlugin(project)
        // Names are sorted so the line does not depend on the manager's iteration order.
        report["J3"] = "variant scopes ${plugin.variantManager.variantScopes.map { it.name }.sorted()}"

        val extension = AGP.withAndroidExtension(project)
        // testVariants is listed in its own order while the other lists are sorted.
        var j4 = "compileSdk ${extension.compileSdkVersion} variants ${extension.variants.map { it.name }.sorted()} " +
            "tests ${extension.testVariants.map { it.name }} unit tests ${extension.unitTestVariants.map { it.name }.sorted()}"
        // Signing configs, aapt options and applicationVariants exist only on the application
        // extension, so library modules report the base line alone.
        if (extension is AppExtension) {
            // The block sets the store password and key alias; findSignConfig below reads that
            // alias back, giving null if the lookup finds nothing.
            extension.createSignConfig("example") { storePassword = "example-pass"; keyAlias = "example" }
            extension.aaptOptions.additionalParameters = listOf("--no-version-vectors")
            j4 += " signing ${extension.findSignConfig("example")?.keyAlias}" +
                " aapt ${extension.aaptOptions.additionalParameters}" +
                " app variants ${extension.applicationVariants.map { it.name }.sorted()}"
        }
        report["J4"] = j4

        // first throws NoSuchElementException when no variant is named debug, so the rest of the
        // report relies on the debug build type.
        val variant = extension.variants.first { it.name == "debug" }
        // For each test and unit-test variant, appends its scope name, whether its type is a test
        // component and its javac class dirs; each item brings its own leading space, hence the
        // empty separator.
        report["J5"] = "applicationId ${variant.applicationId} buildType ${variant.buildType.name} " +
            "debuggable ${variant.buildType.isDebuggable} dirName ${variant.dirName} mergedRes ${variant.mergedRes.map(rel)}" +
            (extension.testVariants + extension.unitTestVariants).joinToString("") {
                " ${it.variantScope.name} ${it.variantScope.getVariantType().isTestComponent()} ${it.javacClasses.map(rel)}"
            }

        // AARs of every scope on the runtime classpath; only their count is reported, 0 when the
        // module has no AAR dependencies.
        val aars = variant.getArtifactCollection(
            AndroidArtifacts.ConsumedConfigType.RUNTIME_CLASSPATH,
            AndroidArtifacts.ArtifactScope.ALL,
            AndroidArtifacts.ArtifactType.AAR
        )
        var j6 = "runtime aars ${aars.artifactFiles.files.size}"
        // The library manifest artifact is requested only for library modules.
        if (AGP.isLibraryModule(project)) {
            val manifest = variant.getArtifactProvider(ArtifactProviderType.LIBRARY_MANIFEST)
            j6 += " library manifest ${rel(manifest.asFile())}"
        }
        report["J6"] = j6

        val scope = variant.variantScope
        // computeTaskName joins prefix, variant name and suffix, e.g. merge, debug and Resources
        // give mergeDebugResources; the minify name is null when no minify task is returned.
        report["J7"] = "task ${scope.computeTaskName("merge", "Resources")} project ${scope.globalScope.project.name} " +
            "apk ${scope.getVariantType().isApk()} minify ${scope.getMinifyProguardOrR8Task()?.name} " +
            "applicationId ${scope.getDslInfo().applicationId} features ${scope.globalScope.hasDynamicFeatures()}"

        // Output directories of the merge-resources and merge-assets task wrappers.
        report["J8"] = "mergeResources ${rel(variant.mergeResources.getOutputDir())} " +
            "mergeAssets ${rel(variant.mergeSourceSet.getOutputDir())}"

        // J9: a task registered through AGP's task factory
        val hello = AGP.advance().taskFactory(project).register(HelloAction(variant.name))
        // get() realizes the task at once, so the library's variant configuration has run and its
        // name, variant name and dependencies can be read.
        val variantTask = AGP.advance().taskFactory(project).register(VariantAction(variant.variantScope)).get()
        // Every dependsOn entry is cast to TaskProvider, so a dependency of another kind would
        // throw ClassCastException.
        report["J9"] = "registered ${hello.name} greeting ${hello.get().greeting} " +
            "${variantTask.name} variant ${variantTask.variantName} after ${variantTask.dependsOn.map { (it as TaskProvider<*>).name }}"

        // Registered lazily; its action runs only when the task executes.
        project.tasks.register("compatWork", ExampleWorkTask::class.java)

        val constants = AGP.advance().transformApiProvider().constants
        report["J11"] = "CONTENT_CLASS ${constants.CONTENT_CLASS} SCOPE_FULL_PROJECT ${TransformManager().SCOPE_FULL_PROJECT}"

        // Read by name from the raw AGP extension: anything that is not an application extension
        // is cast to LibraryExtension, and first() throws when there are no variants.
        val android = project.extensions.getByName("android")
        val agpVariant = if (android is com.android.build.gradle.AppExtension) android.applicationVariants.first()
        else (android as com.android.build.gradle.LibraryExtension).libraryVariants.first()
        // removeSuffix drops Gradle's _Decorated subclass suffix so AGP's own class name shows,
        // next to the compat wrapper's class and name.
        report["J12"] = "AGP ${agpVariant.javaClass.simpleName.removeSuffix("_Decorated")} -> ${agpVariant.compatVariant.javaClass.simpleName} ${agpVariant.compatVariant.name}"
    }

    /**
     * configure runs when the task is realized and builds the greeting from the variant name, e.g.
     * debug gives "hello debug".
     */
    class HelloAction(private val variantName: String) : TaskCreationAction<HelloTask>() {
        override fun getName() = "compatHello"
        override fun getType() = HelloTask::class.java
        override fun configure(task: HelloTask) {
            task.greeting = "hello $variantName"
        }
    }

    class VariantAction(scope: VariantScope) : VariantTaskCreationAction<VariantTask, VariantScope>(scope) {
        /**
         * The task name is derived from the wrapped scope; configure leaves the variant-specific
         * setup to the library.
         */
        override fun getName() = variantDes.computeTaskName("compat", "Variant")
        override fun getType() = VariantTask::class.java
        override fun configure(task: VariantTask) = AGP.advance().variantCompat().configureVariantTask(this, task)
    }

    abstract class VariantTask : AndroidVariantTask()

    open class HelloTask : DefaultTask() {
        /**
         * Declared a task input, so a different greeting makes the task out of date.
         */
        @get:org.gradle.api.tasks.Input
        var greeting = ""
    }

    /**
     * J10: runs an action through the worker facade the library builds for the task.
     */
    open class ExampleWorkTask : CompatTask() {
        @TaskAction
        fun run() {
            val out = File(project.buildDir, "compat-work.txt")
            // The parameters are Serializable because they travel with the action class to the
            // worker; await blocks until submitted work ends, so the file is written when the
            // action returns.
            worker.submit(WriteAction::class.java, WriteParams(out, "written by ${worker.javaClass.simpleName}"))
            worker.await()
        }
    }

    data class WriteParams(val file: File, val text: String) : Serializable

    /**
     * Creates any missing parent directories, then overwrites the file with the text.
     */
    class WriteAction(private val params: WriteParams) : Runnable {
        override fun run() {
            params.file.parentFile.mkdirs()
            params.file.writeText(params.text)
        }
    }

    /**
     * A pass-through transform over project classes: every input is copied unchanged to the
     * location the output provider gives for its name, types and scopes.
     */
    class ExampleTransform : Transform() {
        override fun getName() = "compatExample"
        override fun getInputTypes(): Set<QualifiedContent.ContentType> = TransformManager().CONTENT_CLASS
        override fun getScopes(): MutableSet<in QualifiedContent.Scope> = TransformManager().PROJECT_ONLY.toMutableSet()
        override fun isIncremental() = false
        override fun transform(invocation: TransformInvocation) {
            val output = invocation.outputProvider
            // Not incremental, so each run starts by clearing all earlier outputs.
            output.deleteAll()
            invocation.inputs.forEach { input ->
                input.directoryInputs.forEach { dir ->
                    val dest = output.getContentLocation(dir.name, dir.contentTypes, dir.scopes, Format.DIRECTORY)
                    // Directory inputs missing on disk are skipped; copyRecursively overwrites
                    // existing files.
                    if (dir.file.exists()) dir.file.copyRecursively(dest, true)
                }
                input.jarInputs.forEach { jar ->
                    val dest = output.getContentLocation(jar.name, jar.contentTypes, jar.scopes, Format.JAR)
                    // Jars are copied with overwrite; unlike directories they get no existence
                    // check.
                    jar.file.copyTo(dest, true)
                }
            }
        }
    }
}
