/*
 * Holds the per-build state of the settings collection plugin: collected items keyed by name,
 * three ordered key sets and a changed flag. On an incremental build, prepareIncrementalBuild
 * reloads this state from a JSON cache and falls back to a full build if the cache is missing or
 * unreadable. writeToCacheFile saves the state afterwards.
 */
package com.bytedance.component.settings.plugin

import com.android.build.gradle.AppExtension
import com.bytedance.component.settings.plugin.Constants.SETTINGS_CACHE_DIR
import com.bytedance.component.settings.plugin.Constants.SETTINGS_CACHE_FILE_NAME
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.ss.android.ugc.bytex.common.BaseContext
import org.gradle.api.Project
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap

class Context(project: Project, android: AppExtension, extension: CollectExtension) : BaseContext<CollectExtension>(
        project, android, extension) {

    /**
     * Zero means timing has not started, and both startTiming and costTime depend on that.
     */
    private var startTime = 0L
    /**
     * 是否有settings字段发生了变化
     */
    var changed = false
    /**
     * 字段的名称->信息
     */
    var settingsInfo = ConcurrentHashMap<String, SettingItemBean>()
    /**
     * 需要写入[ALL_SETTINGS_PROVIDER.getLocalSettingsStorageKeys]的key
     */
    val localSettingsStorageInfo = linkedSetOf<String>()
    /**
     * 需要写入[ALL_SETTINGS_PROVIDER.getServerSettingsStorageKeys]的key
     */
    val serverSettingsStorageInfo = linkedSetOf<String>()
    /**
     * 需要写入[ALL_SETTINGS_PROVIDER.getLocalAbStorageKeys]的key
     */
    val localClientsStorageInfo = linkedSetOf<String>()

    /**
     * Resolves to <buildDir>/outputs/all_settings.json, the one file that is both read and
     * written.
     */
    private val settingsCacheFile = File(buildDir().absolutePath + "/" + SETTINGS_CACHE_DIR, SETTINGS_CACHE_FILE_NAME)

    /**
     * Clearing the timer lets the next startTiming call record a fresh start.
     */
    override fun releaseContext() {
        super.releaseContext()
        settingsInfo.clear()
        startTime = 0L
    }


    /**
     * Only the first call after construction or release sets the start; later calls do not move
     * it.
     */
    fun startTiming() {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
    }

    fun costTime(): Long {
        return if (startTime != 0L) System.currentTimeMillis() - startTime else 0L
    }

    fun prepareIncrementalBuild() {
        if (!transformContext.isIncremental) {
            logger.i("full compilation")
            return
        }

        logger.i("cache file exists: ${settingsCacheFile.exists()}")
        // Without a cache the earlier items cannot be restored, so the build is asked to run
        // non-incrementally.
        if (!settingsCacheFile.exists()) {
            //增量编译下，发现 cache 文件不存在！
            transformContext.requestNotIncremental()
            return
        }

        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(settingsCacheFile)
            val reader = JsonReader(InputStreamReader(inputStream))
            Gson().fromJson<SettingsCacheInfo>(reader, SettingsCacheInfo::class.java).apply {
                settings.forEach {
                    // The key goes through a string template, so an item with a null key is stored
                    // under the text null.
                    settingsInfo["${it.key}"] = it
                }
                // Cached keys are merged into the existing sets; as linked sets, they keep
                // insertion order and ignore duplicates.
                this@Context.localSettingsStorageInfo.addAll(this.localSettingsStorageInfo)
                this@Context.serverSettingsStorageInfo.addAll(this.serverSettingsStorageInfo)
                this@Context.localClientsStorageInfo.addAll(this.localClientsStorageInfo)
            }
        } catch (e: Exception) {
            // Any read or parse failure, such as malformed JSON, turns off incremental mode
            // instead of failing the build.
            logger.e("Incremental cache parser failed $e")
            //解析失败，就不增量了
            transformContext.requestNotIncremental()
        } finally {
            inputStream?.close()
        }

    }

    fun writeToCacheFile() {
        logger.i("settings size: ${settingsInfo.size}")
        // An existing cache is rewritten only when changed is set; if no file exists yet, it is
        // always written.
        if (!changed && settingsCacheFile.exists()) {
            //没有发生变化且有缓存文件，直接返回
            return
        }

        logger.i("write back json: ${settingsCacheFile.absolutePath}")
        val gson = Gson()

        if (!settingsCacheFile.parentFile.exists()) {
            settingsCacheFile.parentFile.mkdirs()
        }

        // The old file is deleted and recreated, then the whole state is written as one JSON
        // object.
        if (settingsCacheFile.exists()) {
            settingsCacheFile.delete()
        }

        settingsCacheFile.createNewFile()
        val settingsCacheInfo = SettingsCacheInfo(settingsInfo.values.toList(), localSettingsStorageInfo,
                serverSettingsStorageInfo, localClientsStorageInfo)
        val infoJson = gson.toJson(settingsCacheInfo)
        settingsCacheFile.writeText(infoJson)
    }
}
