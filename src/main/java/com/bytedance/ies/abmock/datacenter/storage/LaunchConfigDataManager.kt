/*
 * Decides which config keys count as launch keys and routes their reads and writes to
 * LaunchConfigCenterRepo. The key set is built lazily from the entries flagged isLaunch in
 * ConfigContainer's config map and precise config map, and addConfig can extend it later.
 * LaunchRepoInterceptor answers needIntercept through isLaunchKey and forwards every get, store,
 * contains and erase call unchanged to LaunchConfigCenterRepo.INSTANCE. Until notifyABRepoLoadEnd
 * sets launchEnd, a lookup of a key outside the set is reported; after it, such lookups just
 * return false.
 */
package com.bytedance.ies.abmock.datacenter.storage

import com.bytedance.ies.abmock.ConfigContainer
import com.bytedance.services.apm.api.EnsureManager

/**
 * LaunchConfigDataManager:
 *  1. defines which keys are launch keys (stored in the launch repo)
 *  2. all those keys configuration can be modified by mock platform
 *  (kv value will reset to mock value if had to)
 */
object LaunchConfigDataManager {

    @Volatile
    private var launchEnd: Boolean = false

    /**
     * Built on first use, so ConfigContainer must already hold both maps by then; a key flagged
     * isLaunch in both maps is kept once because this is a set.
     */
    private val configSet: HashSet<String> by lazy {
        val set = HashSet<String>()
        val configMap = ConfigContainer.getConfigMap()
        for ((key, value) in configMap.entries) {
            if (value.isLaunch) {
                set.add(key)
            }
        }
        val preciseConfigMap = ConfigContainer.getPreciseConfigMap()
        for ((key, value) in preciseConfigMap.entries) {
            if (value.isLaunch) {
                set.add(key)
            }
        }
        set
    }

    /**
     * Touching configSet here forces the lazy build first, so these keys are merged with the
     * ConfigContainer ones rather than replacing them; a null or empty list changes nothing.
     */
    fun addConfig(keys: List<String>?) {
        if (keys == null || keys.isEmpty()) {
            return
        }
        for (key in keys) {
            key ?: continue
            configSet.add(key)
        }
    }

    /**
     * ab config repo had been loaded, then launchEnd
     */
    fun notifyABRepoLoadEnd() {
        launchEnd = true
    }

    /**
     * Example: before notifyABRepoLoadEnd, a key absent from configSet triggers ensureNotReachHere
     * with "launch_key:" plus the key and returns false; afterwards the same key returns false
     * with no report.
     */
    private fun isLaunchKey(key: String): Boolean {
        val contain = configSet.contains(key)
        if (!contain && !launchEnd) {
            EnsureManager.ensureNotReachHere("launch_key:$key")
        }
        return contain
    }

    /**
     * if key of config should be stored in launch repo, return true
     */
    open class LaunchRepoInterceptor : IRepoInterceptor {

        /**
         * Every interceptor instance points at the same LaunchConfigCenterRepo.INSTANCE.
         */
        private var repo: LaunchConfigCenterRepo =
            LaunchConfigCenterRepo.INSTANCE

        override fun needIntercept(key: String): Boolean {
            return isLaunchKey(key)

        }

        override fun getIntValue(key: String, default: Int): Int {
            return repo.getIntValue(key, default)
        }

        override fun getLongValue(key: String, default: Long): Long {
            return repo.getLongValue(key, default)
        }

        override fun getStringValue(key: String, default: String): String {
            // The !! turns a null result from the launch repo into a NullPointerException rather
            // than a null return.
            return repo.getStringValue(key, default)!!
        }

        override fun getBooleanValue(key: String, default: Boolean): Boolean {
            return repo.getBooleanValue(key, default)
        }

        override fun getFloatValue(key: String, default: Float): Float {
            return repo.getFloatValue(key, default)
        }

        override fun getDoubleValue(key: String, default: Double): Double {
            return repo.getDoubleValue(key, default)
        }

        override fun getStringArrayValue(key: String): Array<String>? {
            return repo.getStringArrayValue(key)
        }

        override fun getValue(key: String, cls: Class<*>?): Any? {
            return repo.getValue(key, cls)
        }

        override fun storeIntValue(key: String, value: Int) {
            repo.storeIntValue(key, value)
        }

        override fun storeLongValue(key: String, value: Long) {
            repo.storeLongValue(key, value)
        }

        override fun storeStringValue(key: String, value: String) {
            repo.storeStringValue(key, value)
        }

        override fun storeBooleanValue(key: String, value: Boolean) {
            repo.storeBooleanValue(key, value)
        }

        override fun storeDoubleValue(key: String, value: Double) {
            repo.storeDoubleValue(key, value)
        }

        override fun storeFloatValue(key: String, value: Float) {
            repo.storeFloatValue(key, value)
        }

        override fun storeStringArrayValue(key: String, value: Array<String>?) {
            repo.storeStringArrayValue(key, value)
        }

        override fun contains(key: String): Boolean {
            return repo.contains(key)
        }

        override fun erase(key: String) {
            repo.erase(key)
        }
    }
}
