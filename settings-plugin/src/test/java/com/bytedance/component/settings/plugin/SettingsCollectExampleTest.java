/*
 * Drives the settings-collect plugin by hand in the order a build would: beforeTraverse, traverse
 * of every class, afterTraverse, then transform of every class and afterTransform. The inputs are
 * the compiled ExampleSettings interface and an AllSettingsProvider compiled from the sources
 * named by the settings.sources system property. The rewritten provider bytes are then loaded in a
 * child class loader and called reflectively. The checks: the cache file exists after traversal,
 * the server storage keys hold the example's key, and init fills items whose type and owner follow
 * the annotations, with an empty owner where none is given.
 */
package com.bytedance.component.settings.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.build.gradle.AppExtension;
import com.ss.android.ugc.bytex.common.visitor.ClassVisitorChain;

import org.gradle.api.Project;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.tools.ToolProvider;

/**
 * The plug-in's job, as ByteX runs it in a build: traverse the app's compiled classes to collect
 * the settings, write the cache, then rewrite the compiled AllSettingsProvider so that it hands
 * out the collected keys and items at run time.
 */
public class SettingsCollectExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void collectsSettingsAndInjectsThemIntoTheProvider() throws Exception {
        Project project = ProjectBuilder.builder().withProjectDir(tmp.newFolder("app")).build();
        // The extension is added under android before the plugin is applied, since the plugin
        // takes it from the project.
        project.getExtensions().add(AppExtension.class, "android", appExtension());
        SettingsCollectPlugin plugin = project.getPlugins().apply(SettingsCollectPlugin.class);

        // ByteX's part: every class of the build through traverse, then through transform
        File classes = compileProvider();
        // Keys are class paths relative to the class root, values the class bytes; insertion order
        // puts ExampleSettings before the provider in both passes.
        Map<String, byte[]> input = new LinkedHashMap<>();
        input.put(Type.getInternalName(ExampleSettings.class) + ".class", read(ExampleSettings.class));
        input.put(Constants.ALL_SETTINGS_PROVIDER_RELATIVE_PATH,
                Files.readAllBytes(new File(classes, Constants.ALL_SETTINGS_PROVIDER_RELATIVE_PATH).toPath()));
        plugin.beforeTraverse();
        input.forEach((path, bytes) -> {
            // A fresh chain per class; traverse adds the plugin's visitors and accept with flags 0
            // reads the bytes through them.
            ClassVisitorChain chain = new ClassVisitorChain();
            plugin.traverse(path, chain);
            chain.accept(bytes, 0);
        });
        plugin.afterTraverse();
        // afterTraverse has written the collected settings to outputs/all_settings.json under the
        // build directory.
        assertTrue(new File(project.getBuildDir(), "outputs/all_settings.json").isFile());
        // Starts as a copy so untouched classes keep their bytes; when transform answers true the
        // chain's output replaces them, with COMPUTE_MAXS recomputing stack and local sizes.
        Map<String, byte[]> output = new HashMap<>(input);
        input.forEach((path, bytes) -> {
            ClassVisitorChain chain = new ClassVisitorChain();
            if (plugin.transform(path, chain)) output.put(path, chain.accept(bytes, ClassWriter.COMPUTE_MAXS));
        });
        plugin.afterTransform();

        byte[] provider = output.get(Constants.ALL_SETTINGS_PROVIDER_RELATIVE_PATH);
        // Loaded beside the classes compiled from source so the provider's references to
        // SettingItemInfo resolve.
        Class<?> injected = new ProviderLoader(classes, provider).loadClass("com.bytedance.news.common.settings.AllSettingsProvider");
        Set<?> serverKeys = (Set<?>) injected.getMethod("getServerSettingsStorageKeys").invoke(null);
        assertEquals(Set.of("example_settings"), serverKeys);
        Map<String, Object> all = new HashMap<>();
        // init fills the given map keyed by setting key; each item exposes public type and owner
        // fields.
        injected.getMethod("init", Map.class).invoke(null, all);
        Object item = all.get("enable_feature");
        Field type = item.getClass().getField("type");
        assertEquals(Boolean.class, type.get(item));
        assertEquals("example", item.getClass().getField("owner").get(item));
        Object keyOnly = all.get("feature_limit");
        // Reuses the Field taken from the first item's class, so both items must share that class.
        assertEquals(Integer.class, type.get(keyOnly));
        assertEquals("", keyOnly.getClass().getField("owner").get(keyOnly));
    }

    private static byte[] read(Class<?> cls) throws Exception {
        // Looks up the class file as a resource by simple name, next to the class itself.
        try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".class")) {
            return in.readAllBytes();
        }
    }

    /** Compiles the app's AllSettingsProvider and SettingItemInfo as the app build would. */
    private File compileProvider() throws Exception {
        File out = tmp.newFolder("classes");
        String src = System.getProperty("settings.sources") + "/com/bytedance/news/common/settings/";
        // The null arguments make the compiler use the standard input, output and error streams; a
        // return code of 0 means both sources compiled.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
                src + "AllSettingsProvider.java", src + "SettingItemInfo.java");
        assertEquals(0, rc);
        return out;
    }

    /**
     * The Android plug-in's extension, which the plug-in takes from the project; the visitors never
     * touch it: an empty subclass of AGP's abstract AppExtension, made without running AGP.
     */
    private static AppExtension appExtension() throws Exception {
        // Emits a public class ExampleAppExtension extending AppExtension, with no members and no
        // constructor.
        ClassWriter cw = new ClassWriter(0);
        cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "ExampleAppExtension", null,
                Type.getInternalName(AppExtension.class), null);
        cw.visitEnd();
        byte[] bytes = cw.toByteArray();
        // Defined in a child of AppExtension's loader so the superclass resolves.
        Class<?> cls = new ClassLoader(AppExtension.class.getClassLoader()) {
            Class<?> define() {
                return defineClass("ExampleAppExtension", bytes, 0, bytes.length);
            }
        }.define();
        // allocateInstance from sun.misc.Unsafe creates the object without running any
        // constructor, so neither AGP's constructor arguments nor a constructor of the generated
        // class are needed.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return (AppExtension) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, cls);
    }

    /**
     * Loads classes of the settings package itself: AllSettingsProvider from the rewritten bytes,
     * the others from the compiled directory; every other name goes to the parent.
     */
    private static final class ProviderLoader extends ClassLoader {
        private final File classes;
        private final byte[] provider;

        ProviderLoader(File classes, byte[] provider) {
            super(SettingsCollectExampleTest.class.getClassLoader());
            this.classes = classes;
            this.provider = provider;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("com.bytedance.news.common.settings.")) return super.loadClass(name, resolve);
            // The per-name lock and findLoadedClass keep one class from being defined twice, which
            // defineClass would reject with LinkageError.
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    // Any name ending in AllSettingsProvider gets the rewritten bytes; others are
                    // read from the package path under classes, e.g.
                    // com/.../SettingItemInfo.class.
                    byte[] bytes = name.endsWith("AllSettingsProvider") ? provider
                            : Files.readAllBytes(new File(classes, name.replace('.', '/') + ".class").toPath());
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    // An unreadable class file surfaces as ClassNotFoundException carrying the IO
                    // cause.
                    throw new ClassNotFoundException(name, e);
                }
            }
        }
    }
}
