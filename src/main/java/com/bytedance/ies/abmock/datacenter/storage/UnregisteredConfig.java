/*
 * Holds process-wide switches for how unregistered config is stored, plus an optional
 * JsonObject-to-String converter and a priority value. Most switches are static fields kept only
 * in memory, read and written through plain accessors, and some setters log each change.
 * usingNewRepo and usingRepoSingleKeva are instead read once from a Keva repo when the class
 * initialises.
 */
package com.bytedance.ies.abmock.datacenter.storage;

import android.util.Log;

import com.bytedance.keva.Keva;
import com.google.gson.JsonObject;

/**
 * 未注册的配置（Libra 方式获取）优化配置.
 */
public class UnregisteredConfig {

    /**
     * Null until setToStringCallback installs one.
     */
    private static JsonObjectToStringCallback toStringCallback;

    /**
     * Starts at 20, which is outside the range isRaisePriorityEnable accepts, so raising is off by
     * default.
     */
    private static int priority = 20;

    public static JsonObjectToStringCallback getToStringCallback() {
        return toStringCallback;
    }

    public static void setToStringCallback(JsonObjectToStringCallback toStringCallback) {
        UnregisteredConfig.toStringCallback = toStringCallback;
    }

    public static void setUnregisteredConfigPriority(int priority) {
        UnregisteredConfig.priority = priority;
    }

    public static int getUnregisteredConfigPriority() {
        return UnregisteredConfig.priority;
    }

    /**
     * The range is inclusive: -20 and 19 enable raising, while 20 or -21 disable it.
     */
    public static boolean isRaisePriorityEnable() {
        return priority >= -20 && priority <= 19;
    }

    private static boolean useOptimizeConfig;

    public static void setUseOptimizeConfig(boolean useOptimizeCache) {
        UnregisteredConfig.useOptimizeConfig = useOptimizeCache;
    }

    public static boolean isUseOptimizeConfig() {
        return useOptimizeConfig;
    }

    private static boolean protectSwitchConfig = false;

    public static boolean protectSwitchConfig() {
        return protectSwitchConfig;
    }

    public static void setProtectSwitchConfig(boolean protectSwitchConfig) {
        UnregisteredConfig.protectSwitchConfig = protectSwitchConfig;
    }

    private static boolean optimizeStoreOrigin = false;

    public static boolean isOptimizeStoreOrigin() {
        return optimizeStoreOrigin;
    }
    public static void setOptimizeStoreOrigin(boolean optimizeStoreOrigin) {
        UnregisteredConfig.optimizeStoreOrigin = optimizeStoreOrigin;
    }

    public static boolean isDebug = false;

    /**
     * Kept only in memory and separate from the persisted usingRepoSingleKeva; setting one does
     * not change the other.
     */
    private static boolean usingRepoKevaSingleMode;

    public static boolean isUsingRepoKevaSingleMode() {
        return usingRepoKevaSingleMode;
    }

    public static void setUsingRepoKevaSingleMode(boolean usingRepoKevaSingle) {
        usingRepoKevaSingleMode = usingRepoKevaSingle;
    }
    public static boolean optimizeClearFirst;

    /**
     * Assigned by the static initializer from the Keva repo, and false when nothing was stored.
     */
    public static boolean usingNewRepo;
    public static boolean usingRepoSingleKeva;

    public static boolean usingUnregisteredKeyCache;

    public static boolean usingUnregisteredJsonObjCache;

    public static boolean usingCovertJsonObject;

    public static void setUsingUnregisteredKeyCache(boolean value) {
        Log.i(TAG, "setUsingUnregisteredCache: " + value);
        usingUnregisteredKeyCache = value;
    }

    public static void setUsingUnregisteredJsonObjCache(boolean value) {
        Log.i(TAG, "setUsingUnregisteredJsonObjCache: " + value);
        usingUnregisteredJsonObjCache = value;
    }

    public static void setUsingCovertJsonObject(boolean value) {
        Log.i(TAG, "setUsingCovertJsonObject: " + value);
        usingCovertJsonObject = value;
    }

    public static boolean usingUnregisteredKeyCache() {
        return usingUnregisteredKeyCache;
    }

    public static boolean usingUnregisteredJsonObjCache() {
        return usingUnregisteredJsonObjCache;
    }

    public static boolean usingCovertJsonObject() {
        return usingCovertJsonObject;
    }

    /**
     * Writes the choice to the repo but does not assign usingNewRepo, so usingNewRepo() keeps
     * returning the value read when the class was initialised.
     */
    static void setUsingNewRepo(boolean value) {
        Log.i(TAG, "setUsingNewRepo: " + value);
        Keva keva = Keva.getRepoSync("repo_unregistered_optimize_libra_config", 1);
        keva.storeBoolean(KEY_ALREADY_STORE_UNREGISTERED_OPTIMIZE, value);
    }

    /**
     * Follows the same pattern: only the persisted value changes, not usingRepoSingleKeva.
     */
    static void setUsingRepoSingleKeva(boolean value) {
        Log.i(TAG, "setUsingRepoSingleKeva: " + value);
        Keva keva = Keva.getRepoSync("repo_unregistered_optimize_libra_config", 1);
        keva.storeBoolean(KEY_STORE_UNREGISTERED_KEVA_SINGLE, value);
    }

    public static boolean usingNewRepo() {
        return usingNewRepo;
    }

    public static boolean usingRepoSingleKeva() {
        return usingRepoSingleKeva;
    }

    private static final String KEY_ALREADY_STORE_UNREGISTERED_OPTIMIZE = "key_already_store_unregistered_optimize";
    private static final String KEY_STORE_UNREGISTERED_KEVA_SINGLE = "key_store_unregistered_keva_single";

    private static final String TAG = "UnregisteredRepo";
    /**
     * The two setters pass this same repo name as a literal, so the literals and this constant
     * must change together.
     */
    private static final String REPO_UNREGISTERED_OPTIMIZE_LIBRA_CONFIG = "repo_unregistered_optimize_libra_config";

    public interface JsonObjectToStringCallback {
        String convert(JsonObject jsonObject);
    }

    static {
        // Runs on first use of the class, and getRepoSync reads synchronously, so that first use
        // waits for this read.
        Keva keva = Keva.getRepoSync(REPO_UNREGISTERED_OPTIMIZE_LIBRA_CONFIG, 1);
        usingNewRepo = keva.getBoolean(KEY_ALREADY_STORE_UNREGISTERED_OPTIMIZE, false);
        usingRepoSingleKeva = keva.getBoolean(KEY_STORE_UNREGISTERED_KEVA_SINGLE, false);
        Log.i(TAG, "init usingNewRepo: " + usingNewRepo + " usingNewRepoKevaMode:" + usingRepoSingleKeva);
    }
}
