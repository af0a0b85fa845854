/*
 * Gives typed access to settings objects: obtain goes through SettingsManager.obtain and, in out
 * builds, falls back to an empty proxy. The getBridgeSettings overloads read JSON that the
 * recordBridgeSettings overloads store in kvStorage under a provider class name. When
 * bridgeSettingsCacheOpt is true, reads go through getBridgeSettingsOpt, which deserializes once
 * per key and keeps the result in bridgeSettingsCache until clearBridgeSettingsCache runs. Every
 * failed read falls back to the provider's create() default.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.KvStorage
import com.bytedance.lvpro.ttp.helper.toJson
import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon
import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider
import com.google.gson.Gson
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

object SettingsObtainer {
    const val TAG = "SettingsObtainer"

    /**
     * Checked on every bridge read to pick the cached or uncached path, and by
     * clearBridgeSettingsCache, which does nothing while this is false.
     */
    @Volatile
    var bridgeSettingsCacheOpt: Boolean = true

    /**
     * Keyed by provider class name; writing through recordBridgeSettings does not touch it, so a
     * new stored value is seen only after a clear.
     */
    private val bridgeSettingsCache = ConcurrentHashMap<String, Any>()
    /**
     * Holds one monitor per key, created on first miss and never removed, so all threads asking
     * for a key lock the same object.
     */
    private val bridgeSettingsLocks = ConcurrentHashMap<String, Any>()

    fun clearBridgeSettingsCache() {
        if (bridgeSettingsCacheOpt) {
            bridgeSettingsCache.clear()
        }
    }

    fun reportSettingManagerInitError() {
    }

    /**
     * solve com.bytedance.news.common.settings.SettingsManager.obtain() throws exception.
     */
    fun <T> obtain(tClass: Class<T>): T {
        try {
            return SettingsManager.obtain(tClass)
        } catch (e: Exception) {
            // A missing generated "$$Impl" class replaces the original error with a
            // ClassNotFoundException naming the setup step.
            val implClassResult =
                runCatching { tClass.classLoader.loadClass(tClass.name + "\$\$Impl") }
            if (implClassResult.exceptionOrNull() != null) {
                throw ClassNotFoundException("error: ${tClass.name}\$\$Impl is not generated, please ensure the module has added plugin settings-build.gradle")
            }
            ByteInfoLogger.e(TAG, "obtain error, target :$tClass error :$e")
            // Only out builds degrade to a proxy; other builds rethrow the original exception
            // below.
            if (AppContext.isOutBuild) {
                val infos = ArrayList<String>()
                infos.add("SettingsObtainer error : $e")

                // Keeps frames outside android and com.android packages, after the message line.
                val exceptionInfos = e.stackTrace
                exceptionInfos.forEach {
                    val name = it.className

                    if (name.startsWith("android") || name.startsWith("com.android")
                    ) {
                        //do nothing
                    } else {
                        infos.add(it.toString())
                    }
                }
                // reportMap is a plain HashMap, so every write locks it.
                synchronized(this.reportMap) {
                    reportMap[tClass.toString()] = infos
                }
                // Proxy creation needs tClass to be an interface; if it fails, the thrown message
                // still carries the first error.
                return try {
                    @Suppress("UNCHECKED_CAST")
                    Proxy.newProxyInstance(
                        tClass.classLoader, arrayOf<Class<*>>(tClass),
                        SettingInterfaceEmptyProxy()
                    ) as T
                } catch (e2: Exception) {
                    ByteInfoLogger.e(TAG, "Proxy.newProxyInstance error $e2")
                    throw Exception("SettingsObtainer failed, originError = $e")
                }
            } else {
                throw e
            }
        }
    }

    private val reportMap = HashMap<String, List<String>>()

    /**
     * Created lazily on first bridge read or write, so ModuleCommon.application must be set by
     * then.
     */
    val kvStorage: KvStorage by lazy {
        KvStorage(ModuleCommon.application, "settings_obtain")
    }

    /**
     * get settings objects decorated with [IDefaultValueProvider]
     */
    inline fun <C : IDefaultValueProvider<T>, reified T> getBridgeSettings(tClass: Class<C>): T {
        // T is reified because the uncached path needs T::class.java; any Throwable, from either
        // path, ends in the default below.
        try {
            if (bridgeSettingsCacheOpt) {
                return getBridgeSettingsOpt(tClass)
            }
            kvStorage.getString(tClass.name, null)?.let {
                return it.toObject(T::class.java)
            }
        } catch (e: Throwable) {
        }
        // Needs the provider class to have a no-argument constructor.
        return tClass.newInstance().create()
    }

    /**
     * get settings objects decorated with [IDefaultValueProvider] with gson object
     */
    inline fun <C : IDefaultValueProvider<T>, reified T> getBridgeSettings(gson: Gson, tClass: Class<C>): T {
        try {
            if (bridgeSettingsCacheOpt) {
                return getBridgeSettingsOpt(gson, tClass)
            }
            kvStorage.getString(tClass.name, null)?.let {
                return gson.fromJson(it, T::class.java)
            }
        } catch (e: Throwable) {
        }
        return tClass.newInstance().create()
    }

    /**
     * 优化版本：使用缓存避免重复反序列化
     */
    fun <C : IDefaultValueProvider<T>, T> getBridgeSettingsOpt(tClass: Class<C>): T {
        // Both overloads use the class name as the key, so whichever fills the cache first decides
        // the instance the other returns.
        val key = tClass.name

        // 先检查缓存
        bridgeSettingsCache[key]?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }

        // 双重检查锁定
        var lock = bridgeSettingsLocks[key]
        if (lock == null) {
            // Locking the map lets only one thread create and store the lock for a key.
            lock = synchronized(bridgeSettingsLocks) {
                bridgeSettingsLocks[key] ?: Any().also { bridgeSettingsLocks[key] = it }
            }
        }

        // The second lookup under the lock means one thread deserializes a key while the others
        // wait, then reuse its result.
        return synchronized(lock) {
            // 再次检查缓存
            bridgeSettingsCache[key]?.let {
                @Suppress("UNCHECKED_CAST")
                return it as T
            }

            // 缓存未命中，创建实例
            val instance: Any? = try {
                // T is erased here, so the JSON is parsed into the runtime class of a fresh
                // default; if create() returns a FooSettings, the text is read as FooSettings.
                kvStorage.getString(key, null)?.let {
                    tClass.newInstance().create().let { blankInstance ->
                        it.toObject((blankInstance as Any).javaClass)
                    }
                } ?: tClass.newInstance().create()
            } catch (e: Throwable) {
                // A parse failure caches the default, and reads keep returning it until the cache
                // is cleared.
                ByteInfoLogger.e(TAG, "Error creating bridge setting: $e")
                tClass.newInstance().create()
            }

            // A null from create() fails this cast; getBridgeSettings catches it and returns an
            // uncached default.
            bridgeSettingsCache[key] = instance as Any
            @Suppress("UNCHECKED_CAST")
            instance as T
        }
    }

    /**
     * 优化版本：使用缓存避免重复反序列化
     */
    fun <C : IDefaultValueProvider<T>, T> getBridgeSettingsOpt(
        gson: Gson,
        tClass: Class<C>
    ): T {
        val key = tClass.name

        // 先检查缓存
        bridgeSettingsCache[key]?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }

        // 双重检查锁定
        var lock = bridgeSettingsLocks[key]
        if (lock == null) {
            lock = synchronized(bridgeSettingsLocks) {
                bridgeSettingsLocks[key] ?: Any().also { bridgeSettingsLocks[key] = it }
            }
        }

        return synchronized(lock) {
            // 再次检查缓存
            bridgeSettingsCache[key]?.let {
                @Suppress("UNCHECKED_CAST")
                return it as T
            }

            // 缓存未命中，创建实例
            val instance: Any? = try {
                // Same as the other overload, but the caller's Gson decodes the text.
                kvStorage.getString(key, null)?.let {
                    tClass.newInstance().create().let { blankInstance ->
                        gson.fromJson(it, (blankInstance as Any).javaClass)
                    }
                } ?: tClass.newInstance().create()
            } catch (e: Throwable) {
                ByteInfoLogger.e(TAG, "Error creating bridge setting with Gson: $e")
                tClass.newInstance().create()
            }

            bridgeSettingsCache[key] = instance as Any
            @Suppress("UNCHECKED_CAST")
            instance as T
        }
    }

    /**
     * The key is the runtime class name of obj, which matches the read key only when obj is an
     * instance of the provider class itself.
     */
    fun <C : IDefaultValueProvider<*>> recordBridgeSettings(obj: C) {
        try {
            kvStorage.putString(obj.javaClass.name, obj.toJson())
        } catch (e: Throwable) {
        }
    }

    /**
     * note: [IDefaultValueProvider] instances are persisted to and loaded from disk,
     * hence this sp invoking might consume a little performance, please cache the result and reuse it if possible.
     */
    fun <C : IDefaultValueProvider<T>, T> recordBridgeSettings(obj: T?, tClass: Class<C>) {
        try {
            if (obj == null) {
                return
            }
            // Uses the provider class name, the same key the getBridgeSettings overloads read;
            // write errors are swallowed.
            kvStorage.putString(tClass.name, obj.toJson())
        } catch (e: Throwable) {
        }
    }
}
