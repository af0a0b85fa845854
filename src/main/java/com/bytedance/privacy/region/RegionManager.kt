/*
 * Holds the app's current region, plus the previous, did and uid regions, in one process-wide
 * singleton. It loads them from shared preferences once in initRegion and then updates them as
 * RegionSource reports new values through notifyRegionUpdate. preInitInAttachBaseContext must run
 * first, because initRegion and each getter called before initialization pass the stored
 * Application to RegionSPUtils.init with a non-null assertion. Until initialization finishes,
 * getters read straight from RegionCache; after that they return the in-memory copies. A region
 * update persists current and last regions, and only a real change notifies region observers and
 * reports the event.
 */
package com.bytedance.privacy.region

import android.app.Application
import android.util.Log
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.basics.TimeMonitor
import com.bytedance.privacy.region.api.IRegionManager
import com.bytedance.privacy.region.api.IRegionObserver
import com.bytedance.privacy.region.api.IRegionProvider
import com.bytedance.privacy.region.api.RegionConfig
import com.bytedance.privacy.region.api.UpdateTypeEnum
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

object RegionManager : IRegionManager {
    private const val TAG = "Region_LOG-"
    /**
     * Set only by preInitInAttachBaseContext; null until then, so any path that reads prefs before
     * that throws on the non-null assertion.
     */
    internal var application: Application? = null
    private var regionSource: RegionSource? = null
    internal var config: RegionConfig? = null
    /**
     * Adding the same observer twice is ignored, and iteration runs over a snapshot, so observers
     * may add or remove themselves during a callback without an error.
     */
    private val regionObservers = CopyOnWriteArraySet<IRegionObserver>()
    /**
     * Each of these four regions stays Region.none until initRegion loads the cached value.
     */
    private var currentRegion: Region = Region.none
    private var lastRegion: Region = Region.none
    private var didRegion: Region = Region.none
    private var uidRegion: Region = Region.none
    /**
     * Set true only at the end of initRegion, after RegionSource is wired, so the getters keep
     * reading prefs until the in-memory state is complete.
     */
    private val initialized = AtomicBoolean(false)
    private val sdkInitObservers = CopyOnWriteArraySet<ISdkInitObserver>()

    override fun preInitInAttachBaseContext(application: Application) {
        this.application = application
    }

    override fun initRegion(config: RegionConfig) {
        val time = System.nanoTime()
        // Concurrent initRegion calls run one at a time; a later call finds the flag already set
        // and only logs, keeping its config unused.
        synchronized(this) {
            if (!isInitialized()) {
                //开始初始化
                this.config = config

                //初始化数据存储
                RegionSPUtils.init(application!!)

                //加载Region SDK数据
                currentRegion = RegionCache.getCurrentRegionSp()
                lastRegion = RegionCache.getLastRegionSp()
                didRegion = RegionCache.getDidRegionSp()
                uidRegion = RegionCache.getUidRegionSp()
                this.config?.log?.d(
                    TAG,
                    "RegionManager loadRegionCache currentRegion = " + currentRegion +
                        ", lastRegion = " + lastRegion +
                        ", didRegion = " + didRegion +
                        ", uidRegion = " + uidRegion
                )

                //执行地区检测策略
                regionSource = RegionSource()
                // The cache must be loaded before RegionSource starts. calculateLocalRegion
                // asserts regionProvider is non-null and throws if the config lacks one.
                regionSource?.loadRegionCache(currentRegion)
                regionSource?.calculateLocalRegion(currentRegion, config.regionProvider!!)
                regionSource?.interceptCdnRegion()
                regionSource?.registerTTNetRegionObserver()

                //初始化完成
                initialized.set(true)
                // Runs after the flag is set, so observers that call isInitialized or a getter see
                // true and the in-memory regions. Observers added after this point are never
                // called back.
                notifySdkInitObservers()
                config.log.i(
                    TAG,
                    "RegionManager initRegion_into isInitialized() = " + isInitialized() +
                        ", RegionConfig = " + config
                )
            } else {
                config.log.d(TAG, "RegionManager initRegion_after isInitialized() = " + isInitialized())
            }
        }
        // Converts nanoseconds to milliseconds as a Double, e.g. 2,500,000 ns gives 2.5. The
        // timing includes waiting for the lock and the already-initialized branch.
        val cost = (System.nanoTime() - time) / 1000000.0
        TimeMonitor.onEvent(
            "ttp_sdk_time_cost",
            hashMapOf(
                "cost_time" to cost,
                "ttp_sdk_time_cost_scene" to TimeMonitor.CostTimeType.REGION_SDK_INIT_TIME,
                "device_score" to TimeMonitor.getDeviceScore()
            )
        )
    }

    override fun isInitialized(): Boolean {
        return initialized.get()
    }

    override fun addInitObserver(observer: ISdkInitObserver) {
        // Before initialization the config logger may not exist, so the platform Log is used
        // instead.
        if (!isInitialized()) {
            Log.d(TAG, "RegionManager addInitObserver = $observer")
        } else {
            config?.log?.d(TAG, "RegionManager addInitObserver = $observer")
        }
        sdkInitObservers.add(observer)
    }

    override fun removeInitObserver(observer: ISdkInitObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "RegionManager removeInitObserver = $observer")
        } else {
            config?.log?.d(TAG, "RegionManager removeInitObserver = $observer")
        }
        sdkInitObservers.remove(observer)
    }

    private fun notifySdkInitObservers() {
        // Observers run synchronously on the thread that completes initRegion, while still inside
        // initRegion's lock.
        synchronized(sdkInitObservers) {
            for (observer in sdkInitObservers) {
                config?.log?.d(
                    TAG,
                    "RegionManager notifySdkInitObservers observer = $observer, isInitialized() = ${isInitialized()}"
                )
                observer.onInitialized()
            }
        }
    }

    override fun getCurrentRegion(): Region {
        // Prefs init is idempotent, so calling it on every read is harmless. The cached value is
        // returned but not stored in currentRegion.
        if (!isInitialized()) {
            RegionSPUtils.init(application!!)
            val currentRegionSp = RegionCache.getCurrentRegionSp()
            Log.d(
                TAG,
                "RegionManager getCurrentRegion currentRegionSp = $currentRegionSp, isInitialized() = ${isInitialized()}"
            )
            return currentRegionSp
        }
        return currentRegion
    }

    override fun getLastRegion(): Region {
        if (!isInitialized()) {
            RegionSPUtils.init(application!!)
            val lastRegionSp = RegionCache.getLastRegionSp()
            Log.d(
                TAG,
                "RegionManager getLastRegion lastRegionSp = $lastRegionSp, isInitialized() = ${isInitialized()}"
            )
            return lastRegionSp
        }
        return lastRegion
    }

    override fun getDidRegion(): Region {
        if (!isInitialized()) {
            RegionSPUtils.init(application!!)
            val didRegionSp = RegionCache.getDidRegionSp()
            Log.d(
                TAG,
                "RegionManager getDidRegion didRegionSp = $didRegionSp, isInitialized() = ${isInitialized()}"
            )
            return didRegionSp
        }
        return didRegion
    }

    override fun getUidRegion(): Region {
        if (!isInitialized()) {
            RegionSPUtils.init(application!!)
            val uidRegionSp = RegionCache.getUidRegionSp()
            Log.d(
                TAG,
                "RegionManager getUidRegion uidRegionSp = $uidRegionSp, isInitialized() = ${isInitialized()}"
            )
            return uidRegionSp
        }
        return uidRegion
    }

    override fun isUSTTPRegion(): Boolean {
        if (!isInitialized()) {
            RegionSPUtils.init(application!!)
            val currentRegionSp = RegionCache.getCurrentRegionSp()
            val usttpRegion = RegionGroupUtils.isUSTTPRegion(currentRegionSp.regionStr)
            Log.e(
                TAG,
                "RegionManager isUSTTPRegion = $usttpRegion, currentRegionSp = $currentRegionSp, isInitialized() = ${isInitialized()}"
            )
            return usttpRegion
        }
        // Once initialized, getCurrentRegion returns the in-memory currentRegion, not the prefs
        // value.
        val usttpRegion = RegionGroupUtils.isUSTTPRegion(getCurrentRegion().regionStr)
        config?.log?.d(TAG, "RegionManager isUSTTPRegion = $usttpRegion")
        return usttpRegion
    }

    override fun addRegionObserver(observer: IRegionObserver) {
        val content = "RegionManager addRegionObserver = $observer"
        if (!isInitialized()) {
            Log.d(TAG, content)
        } else {
            config?.log?.d(TAG, content)
        }
        regionObservers.add(observer)
    }

    override fun removeRegionObserver(observer: IRegionObserver) {
        val content = "RegionManager removeRegionObserver = $observer"
        if (!isInitialized()) {
            Log.e(TAG, content)
        } else {
            config?.log?.d(TAG, content)
        }
        regionObservers.remove(observer)
    }

    /**
     * Always returns true, whatever the config or init state.
     */
    override fun isInitEnable(): Boolean {
        return true
    }

    /**
     * Returns null before initialization, even though a config may already be set while initRegion
     * is running.
     */
    override fun getRegionProvider(): IRegionProvider? {
        if (!isInitialized()) {
            Log.e(TAG, "getRegionProvider() error. RegionConfig must not be null. Please initialize RegionManager first.")
            return null
        }
        return config?.regionProvider
    }

    /**
     * Lowercasing both strings makes "US" and "us" produce the same Region, so a case-only
     * difference counts as unchanged under Region's equals.
     */
    internal fun notifyRegionUpdate(regionStr: String, sourceStr: String, updateType: UpdateTypeEnum) {
        val newRegion = Region(regionStr.lowercase(), sourceStr.lowercase())
        val isChanged = currentRegion != newRegion
        // lastRegion is overwritten even when nothing changed. For example, with current A and an
        // update to A, both last and current become A, and no observer is notified.
        lastRegion = currentRegion
        currentRegion = newRegion
        // did and uid regions change only when the new region carries that flag; otherwise they
        // keep their previous value.
        if (newRegion.isDidRegion) didRegion = newRegion
        if (newRegion.isUidRegion) uidRegion = newRegion
        config?.log?.d(
            TAG,
            "RegionManager notifyRegionUpdate isChanged = $isChanged, currentRegion = $currentRegion, lastRegion = $lastRegion, newRegion = $newRegion, updateType = $updateType"
        )

        //保存地区信息
        RegionCache.updateRegionSp(currentRegion, lastRegion)

        //通知地区切换
        if (isChanged) {
            // Observers are notified before the change is reported, both on the caller's thread.
            notifyObserversRegionChanged(currentRegion, lastRegion, updateType)
            RegionReportUtils.reportRegionChanged(
                curRegionStr = currentRegion.regionStr,
                curSourceStr = currentRegion.sourceStr,
                lastRegionStr = lastRegion.regionStr,
                lastSourceStr = lastRegion.sourceStr,
                updateType = updateType
            )
        }
    }

    private fun notifyObserversRegionChanged(currentRegion: Region, lastRegion: Region, updateType: UpdateTypeEnum) {
        config?.log?.i(
            TAG,
            "RegionManager notifyObserversRegionChanged isChanged = true, currentRegion = $currentRegion, lastRegion = $lastRegion, updateType = $updateType"
        )
        // Callbacks run one after another under the lock on the set, so a slow observer delays the
        // ones after it.
        synchronized(regionObservers) {
            for (observer in regionObservers) {
                observer.onRegionChanged(currentRegion, lastRegion, updateType)
            }
        }
    }
}
