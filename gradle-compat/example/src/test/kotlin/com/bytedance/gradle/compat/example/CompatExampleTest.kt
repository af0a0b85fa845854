/*
 * Builds an application and a library project once per class with ProjectBuilder, applies AGP and
 * the example plugin, and forces evaluation so the plugin's report is filled before any test runs.
 * Each job test reads one line of the compatReport extra property through the report extension and
 * compares it with an exact string, so a change in wording, order or sorting on the plugin side
 * breaks it. Other tests call the library directly: service loading, module checks on a plain
 * project, the worker task's action, the transform driven through dynamic proxies, and the file,
 * JSON and reflection helpers.
 */
package com.bytedance.gradle.compat.example

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AgpCompat
import com.bytedance.gradle.compat.advance.AdvanceAgpCompat
import com.bytedance.gradle.compat.agpImpl
import com.bytedance.gradle.compat.globalObjectFactory
import com.bytedance.gradle.compat.internal.SigningConfigDataModel
import com.bytedance.gradle.compat.internal.convert2Data
import com.bytedance.gradle.compat.util.FileUtils
import com.bytedance.gradle.compat.util.flatMapManifest
import com.bytedance.gradle.compat.util.loadGson
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.lang.reflect.Proxy
import java.util.ServiceLoader

/**
 * Runs the example plugin on an application and a library project (AGP 4.1.0, offline) and checks
 * the line it reports for each job.
 */
class CompatExampleTest {

    companion object {
        private val root: File = createTempDir("compat-example")
        lateinit var app: Project
        lateinit var lib: Project

        @Suppress("UNCHECKED_CAST")
        fun Project.report(job: String) = (extensions.extraProperties["compatReport"] as Map<String, String>)[job]!!

        private fun android(name: String, pluginId: String): Project {
            // Writes a minimal manifest whose package names the module, e.g. com.example.app for
            // app.
            val dir = File(root, name).apply { File(this, "src/main").mkdirs() }
            File(dir, "src/main/AndroidManifest.xml").writeText("<manifest package=\"com.example.$name\"/>")
            val project = ProjectBuilder.builder().withProjectDir(dir).withName(name).build()
            // The Android plugin goes first because the example plugin's apply checks the module
            // type and reaches the Android extension.
            project.plugins.apply(pluginId)
            val extension = project.extensions.getByName("android") as com.android.build.gradle.BaseExtension
            // Set before evaluation; the report shows it as android-30.
            extension.compileSdkVersion(30)
            if (extension is com.android.build.gradle.AppExtension) extension.defaultConfig.applicationId = "com.example.$name"
            // Applied last, then the project is evaluated at once so its afterEvaluate hooks, the
            // report among them, have run when tests read it.
            project.plugins.apply(CompatExamplePlugin::class.java)
            (project as ProjectInternal).evaluate()
            return project
        }

        @BeforeClass
        @JvmStatic
        fun evaluate() {
            // Both projects are built before any test; a failure here fails the whole class.
            app = android("app", "com.android.application")
            lib = android("lib", "com.android.library")
        }
    }

    /**
     * A fresh folder per test, used for the plain project and file fixtures.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun j0_engineRoutesToTheAgp41Implementation() {
        // Expects eight registered implementations with exactly one reporting support, identified
        // by the fifth dot-separated segment of its class name, v410.
        val all = ServiceLoader.load(AgpCompat::class.java).toList()
        assertEquals(8, all.size)
        assertEquals(listOf("v410"), all.filter { it.isSupport() }.map { it.javaClass.name.split('.')[4] })
        // The implementation behind AGP is a dynamic proxy, not the versioned class itself.
        assertTrue(Proxy.isProxyClass(agpImpl.javaClass))
        assertTrue(AGP.advance() is AdvanceAgpCompat)
        assertEquals("com.bytedance.gradle.compat.v410.ObjectFactoryImpl", globalObjectFactory.javaClass.name)
    }

    @Test
    fun j1_version() {
        assertEquals("AGP 4.1.0 code 410 supported true", app.report("J1"))
    }

    @Test
    fun j2_moduleTypes() {
        assertEquals("android true application true base true library false feature false", app.report("J2"))
        assertEquals("android true application false base false library true feature false", lib.report("J2"))
        // A project without an Android plugin: isAndroidModule is false and withAndroidPlugin
        // throws IllegalStateException.
        val plain = ProjectBuilder.builder().withProjectDir(tmp.root).build()
        assertFalse(AGP.isAndroidModule(plain))
        assertTrue(runCatching { AGP.withAndroidPlugin(plain) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun j3_pluginVariantManager() {
        assertEquals("variant scopes [debug, release]", app.report("J3"))
        assertEquals("variant scopes [debug, release]", lib.report("J3"))
    }

    @Test
    fun j4_extension() {
        // Mirrors the plugin's formatting: sorted lists except the androidTest one, and the
        // signing, aapt and app-variant parts only for the application.
        assertEquals(
            "compileSdk android-30 variants [debug, release] tests [debugAndroidTest] unit tests [debugUnitTest, releaseUnitTest] " +
                "signing example aapt [--no-version-vectors] app variants [debug, release]", app.report("J4")
        )
        assertEquals(
            "compileSdk android-30 variants [debug, release] tests [debugAndroidTest] unit tests [debugUnitTest, releaseUnitTest]",
            lib.report("J4")
        )
    }

    @Test
    fun j5_variantOutputs() {
        assertEquals(
            "applicationId com.example.app buildType debug debuggable true dirName debug " +
                "mergedRes [intermediates/res/merged/debug] " +
                "debugAndroidTest true [intermediates/javac/debugAndroidTest/classes] " +
                "debugUnitTest true [intermediates/javac/debugUnitTest/classes] " +
                "releaseUnitTest true [intermediates/javac/releaseUnitTest/classes]", app.report("J5")
        )
    }

    @Test
    fun j6_dependencyArtifacts() {
        // 0 because neither project declares dependencies.
        assertEquals("runtime aars 0", app.report("J6"))
        assertEquals(
            "runtime aars 0 library manifest intermediates/library_manifest/debug/AndroidManifest.xml",
            lib.report("J6")
        )
    }

    @Test
    fun j7_scope() {
        // minify null since no minify task comes back for debug; features false since the app has
        // no dynamic features.
        assertEquals(
            "task mergeDebugResources project app apk true minify null applicationId com.example.app features false",
            app.report("J7")
        )
    }

    @Test
    fun j8_taskWrappers() {
        assertEquals(
            "mergeResources intermediates/res/merged/debug mergeAssets intermediates/merged_assets/debug/out",
            app.report("J8")
        )
    }

    @Test
    fun j9_registerTask() {
        // The per-variant task ends up depending on preDebugBuild through the library's
        // configuration.
        assertEquals(
            "registered compatHello greeting hello debug compatDebugVariant variant debug after [preDebugBuild]",
            app.report("J9")
        )
    }

    @Test
    fun j10_workerApi() {
        val task = app.tasks.getByName("compatWork")
        // Runs the task's actions directly rather than through a Gradle build; the action awaits
        // its worker, so the file is complete afterwards.
        task.actions.forEach { it.execute(task) }
        assertEquals(
            "written by WorkerExecutorFacadeAdapter",
            File(app.buildDir, "compat-work.txt").readText()
        )
    }

    @Test
    fun j11_transformApi() {
        assertEquals("CONTENT_CLASS [CLASSES] SCOPE_FULL_PROJECT [PROJECT, SUB_PROJECTS, EXTERNAL_LIBRARIES]", app.report("J11"))
        val android = app.extensions.getByName("android") as com.android.build.gradle.BaseExtension
        // Only the example's transform is registered on the app.
        assertEquals(listOf("compatExample"), android.transforms.map { it.name })

        // Run over a folder of project classes, the transform passes them on to its output.
        val classes = tmp.newFolder("classes").also { File(it, "A.class").writeText("a") }
        val out = tmp.newFolder("out")
        // Implements an interface whose every call is answered by the lambda from the method name
        // and arguments; unmapped names give null, enough here because the transform reads only
        // mapped members.
        fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>?) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args) })
        val dir = proxy(DirectoryInput::class.java) { name, _ ->
            mapOf("getName" to "classes", "getFile" to classes, "getContentTypes" to setOf(QualifiedContent.DefaultContentType.CLASSES),
                "getScopes" to mutableSetOf(QualifiedContent.Scope.PROJECT))[name]
        }
        val input = proxy(TransformInput::class.java) { name, _ -> mapOf("getDirectoryInputs" to listOf(dir), "getJarInputs" to emptyList<JarInput>())[name] }
        // getContentLocation resolves to out plus the input's name, so the directory named classes
        // lands at out/classes; every other call, deleteAll included, returns null and does
        // nothing.
        val output = proxy(TransformOutputProvider::class.java) { name, args -> if (name == "getContentLocation") File(out, args!![0] as String) else null }
        val invocation = proxy(TransformInvocation::class.java) { name, _ ->
            mapOf("getInputs" to listOf(input), "getOutputProvider" to output, "isIncremental" to false)[name]
        }
        // single() also checks that exactly one transform is registered.
        android.transforms.single().transform(invocation)
        assertEquals("a", File(out, "classes/A.class").readText())
    }

    @Test
    fun j12_agpVariantToCompat() {
        assertEquals("AGP ApplicationVariantImpl -> AppVariantImpl debug", app.report("J12"))
        assertEquals("AGP LibraryVariantImpl -> LibVariantImpl debug", lib.report("J12"))
    }

    @Test
    fun j13_utilities() {
        // Creates tmp/bundle/base/manifest; the walk from the root finds the manifest, and
        // flatMapManifest over the bundle plus a missing folder yields only that file.
        val bundle = tmp.newFolder("bundle", "base", "manifest")
        val manifest = File(bundle, "AndroidManifest.xml").apply { writeText("<manifest/>") }
        assertEquals(manifest, FileUtils.walkBottomUpFindFile(tmp.root, "AndroidManifest.xml"))
        assertEquals(listOf(manifest), listOf(bundle, File(tmp.root, "missing")).flatMapManifest())

        val json = tmp.newFile("signing-config.json")
        // Keys follow the model's field names; v2SigningEnabled is absent from the JSON and comes
        // out false.
        json.writeText("""{"mName":"release","mStoreFile":"/keys/release.jks","mKeyAlias":"key","v1SigningConfigured":true}""")
        val data = json.loadGson(SigningConfigDataModel::class.java)!!.convert2Data()
        assertEquals(listOf("release", File("/keys/release.jks"), "key", true, false), listOf(data.name, data.storeFile, data.keyAlias, data.v1SigningConfigured, data.v2SigningEnabled))
        // loadGson gives null for a file that does not exist.
        assertEquals(null, File(tmp.root, "none.json").loadGson(SigningConfigDataModel::class.java))
        assertEquals("release", data.reflectField("name", String::class.java))
    }
}
