package com.bytedance.component.settings.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.build.gradle.AppExtension;
import com.bytedance.component.settings.plugin.visitor.DispatcherTransformVisitor;
import com.bytedance.component.settings.plugin.visitor.DispatcherTraverseVisitor;
import com.bytedance.component.settings.plugin.visitor.SettingsClassTraverseVisitor;

import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.tools.ToolProvider;

/**
 * The plug-in's job, as a build runs it: traverse the app's compiled classes to collect the
 * settings, write the cache, then rewrite the compiled AllSettingsProvider so that it hands out
 * the collected keys and items at run time.
 */
public class SettingsCollectExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void collectsSettingsAndInjectsThemIntoTheProvider() throws Exception {
        File buildDir = tmp.newFolder("build");
        Context context = new Context(project(buildDir), appExtension(), new CollectExtension());

        byte[] settingsClass = read(ExampleSettings.class);
        DispatcherTraverseVisitor traverse = new DispatcherTraverseVisitor(context);
        traverse.setNext(new ClassWriter(0));
        new ClassReader(settingsClass).accept(traverse, 0);
        SettingsClassTraverseVisitor classTraverse = new SettingsClassTraverseVisitor(context);
        classTraverse.setNext(new ClassWriter(0));
        new ClassReader(settingsClass).accept(classTraverse, 0);
        context.writeToCacheFile();
        assertTrue(new File(buildDir, "outputs/all_settings.json").isFile());

        File classes = compileProvider();
        byte[] provider = Files.readAllBytes(new File(classes, Constants.ALL_SETTINGS_PROVIDER_RELATIVE_PATH).toPath());
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        DispatcherTransformVisitor transform = new DispatcherTransformVisitor(context);
        transform.setNext(writer);
        new ClassReader(provider).accept(transform, 0);

        Class<?> injected = new ProviderLoader(classes, writer.toByteArray()).loadClass("com.bytedance.news.common.settings.AllSettingsProvider");
        Set<?> serverKeys = (Set<?>) injected.getMethod("getServerSettingsStorageKeys").invoke(null);
        assertEquals(Set.of("example_settings"), serverKeys);
        Map<String, Object> all = new HashMap<>();
        injected.getMethod("init", Map.class).invoke(null, all);
        Object item = all.get("enable_feature");
        Field type = item.getClass().getField("type");
        assertEquals(Boolean.class, type.get(item));
        assertEquals("example", item.getClass().getField("owner").get(item));
    }

    private static byte[] read(Class<?> cls) throws Exception {
        try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".class")) {
            return in.readAllBytes();
        }
    }

    /** Compiles the app's AllSettingsProvider and SettingItemInfo as the app build would. */
    private File compileProvider() throws Exception {
        File out = tmp.newFolder("classes");
        String src = System.getProperty("settings.sources") + "/com/bytedance/news/common/settings/";
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
                src + "AllSettingsProvider.java", src + "SettingItemInfo.java");
        assertEquals(0, rc);
        return out;
    }

    private static Project project(File buildDir) {
        return (Project) Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[]{Project.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getBuildDir")) return buildDir;
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /**
     * The visitors never touch the Android extension, but the build hands one over: an empty
     * subclass of AGP's abstract AppExtension, made without running AGP.
     */
    private static AppExtension appExtension() throws Exception {
        ClassWriter cw = new ClassWriter(0);
        cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "ExampleAppExtension", null,
                Type.getInternalName(AppExtension.class), null);
        cw.visitEnd();
        byte[] bytes = cw.toByteArray();
        Class<?> cls = new ClassLoader(AppExtension.class.getClassLoader()) {
            Class<?> define() {
                return defineClass("ExampleAppExtension", bytes, 0, bytes.length);
            }
        }.define();
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return (AppExtension) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, cls);
    }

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
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    byte[] bytes = name.endsWith("AllSettingsProvider") ? provider
                            : Files.readAllBytes(new File(classes, name.replace('.', '/') + ".class").toPath());
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }
    }
}
