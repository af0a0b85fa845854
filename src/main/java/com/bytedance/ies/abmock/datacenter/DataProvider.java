/*
 * Resolves A/B and remote configuration values by key for each value type, with a mock and an
 * in-memory cache in front of several config repositories. Launch-type reads go straight to
 * LaunchConfigCenterRepo. Every other getter checks, in order, the mock, the persistent cache, the
 * mutable cache and the override pool. Only on a miss does it ask selectConfigRepo for a backing
 * repo and store the result. String and object reads can go through a CDN indirection, where the
 * key maps to a vid whose raw content is read separately. Cache reads and writes also drive
 * exposure tracking in PreciseExposureManager.
 */
package com.bytedance.ies.abmock.datacenter;

import bolts.Continuation;
import bolts.Task;

import com.bytedance.ies.abmock.SaveConfigType;
import com.bytedance.ies.abmock.datacenter.mock.IConfigMock;
import com.bytedance.ies.abmock.datacenter.precise.PreciseExposureManager;
import com.bytedance.ies.abmock.datacenter.record.AbMockVidRecord;
import com.bytedance.ies.abmock.datacenter.record.ThreadWithBlockingQueue;
import com.bytedance.ies.abmock.datacenter.storage.ConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.HybridConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.IConfigRepo;
import com.bytedance.ies.abmock.datacenter.storage.LaunchConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.LibraConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.UnregisteredConfig;
import com.bytedance.ies.abmock.datacenter.storage.UnregisteredConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.cdn.CDNConfigRepo;
import com.bytedance.ies.abmock.datacenter.storage.cdn.CDNRawConfigRepo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataProvider {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile DataProvider sInstance = null;

    private volatile IConfigMock mMock;
    /**
     * Long-lived cache, filled when needCache is true; clearMutableCache keeps it, except for
     * EMPTY_VALUE entries while the empty-value optimisation is on.
     */
    private final Map<String, Object> mCaches = new ConcurrentHashMap<>();
    /**
     * Maps a config key to the CDN vid it resolved to; only written when needCache is true.
     */
    private final Map<String, Long> mCDNConfigCache = new ConcurrentHashMap<>();
    /**
     * Short-lived cache for values read with needCache false, or pushed in through
     * updateMutableCacheByKey; clearMutableCache wipes it.
     */
    private final Map<String, Object> mMutableCaches = new ConcurrentHashMap<>();
    private volatile Provider mProvider;
    private int mpMemoryCacheOptType;
    final Gson mGson = new Gson();

    /**
     * When true, a null array or object result is remembered as EMPTY_VALUE, so later reads return
     * null without asking a repo again.
     */
    private boolean optEmptyValueGetEnable = false;

    /**
     * Identity-compared sentinel meaning "looked up, was null"; it must never be returned to
     * callers, so each getter turns it into null or evicts it.
     */
    private static final Object EMPTY_VALUE = new Object();

    public void setPerformanceOptEnable(boolean enable)
    {
        optEmptyValueGetEnable = enable;
    }

    public void setMpMemoryCacheOptType(int type)
    {
        mpMemoryCacheOptType = type;
    }

    private DataProvider() {
    }

    public static DataProvider getInstance() {
        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two racing threads from both constructing one.
        if (sInstance == null) {
            synchronized (DataProvider.class) {
                if (sInstance == null) {
                    sInstance = new DataProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before any non-launch read, because getValueFromMock dereferences mMock
     * unconditionally; mProvider may stay null, which only disables the LibraConfigCenterRepo
     * route.
     */
    public void init(Provider provider, IConfigMock mock) {
        this.mProvider = provider;
        this.mMock = mock;

        //延迟上报曝光的vid
        Task.delay(2000).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Runs once, 2000 ms after init schedules it; init returns without waiting for it.
                PreciseExposureManager.INSTANCE.exposedVids();
                return null;
            }
        });
    }


    /**
     * 获取Int型变量
     */
    public int getIntValue(String key, int defaultValue, boolean needCache, int abType) {
        // Launch-type keys bypass the mock, both caches, the override pool and exposure tracking
        // entirely.
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getIntValue(key, defaultValue);
        }

        Object cachedMockValue, value;
        // A non-null hit from the mock, the caches or the override pool wins and is cast straight
        // to the primitive type.
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.INT)) != null) {
            return (int) cachedMockValue;
        }

        value = selectConfigRepo(key, abType, false).getIntValue(key, defaultValue);
        // A null value is not cached; needCache picks mCaches over mMutableCaches.
        saveInCache(key, value, needCache);
        return (int) value;
    }

    /**
     * 获取Boolean型变量
     */
    public boolean getBooleanValue(String key, boolean defaultValue, boolean needCache, int abType) {
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getBooleanValue(key, defaultValue);
        }

        Object cachedMockValue, value;
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.BOOLEAN)) != null) {
            return (boolean) cachedMockValue;
        }

        value = selectConfigRepo(key, abType, false).getBooleanValue(key, defaultValue);
        saveInCache(key, value, needCache);
        return (boolean) value;
    }

    /**
     * 获取String型变量
     */
    public String getStringValue(String key, String defaultValue, boolean needCache, int abType) {
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getStringValue(key, defaultValue);
        }

        Object cachedMockValue;
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.STRING)) != null) {
            return (String) cachedMockValue;
        }
        Object value;
        // Only the string and object getters pass checkCDN true, so only they can be routed to
        // CDNConfigRepo.
        IConfigRepo repo = selectConfigRepo(key, abType, true);
        if (repo instanceof CDNConfigRepo) {
            // The cached vid spares a repo lookup; otherwise the CDN repo supplies the key's vid,
            // with -1 meaning none.
            Long vid = mCDNConfigCache.get(key);
            if (vid == null) {
                vid = (Long) repo.getLongValue(key, -1);
            }

            // No vid means no CDN content, so the caller's default is returned and nothing is
            // cached.
            if (vid == -1) {
                return defaultValue;
            }
            saveCDNConfigInCache(key, vid, needCache, false);

            // The vid becomes the raw repo key as text, for example vid 123 reads key "123"; the
            // resulting string itself is never cached, only the vid.
            value = CDNRawConfigRepo.INSTANCE.getStringValue(vid + "", null);
            return (String) value;
        }
        value = repo.getStringValue(key, defaultValue);
        saveInCache(key, value, needCache);
        return (String) value;
    }

    /**
     * 获取Float型变量
     */
    public float getFloatValue(String key, float defaultValue, boolean needCache, int abType) {
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getFloatValue(key, defaultValue);
        }

        Object cachedMockValue, value;
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.FLOAT)) != null) {
            return (float) cachedMockValue;
        }

        value = selectConfigRepo(key, abType, false).getFloatValue(key, defaultValue);
        saveInCache(key, value, needCache);
        return (float) value;
    }

    /**
     * 获取Double型变量
     */
    public double getDoubleValue(String key, double defaultValue, boolean needCache, int abType) {
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getDoubleValue(key, defaultValue);
        }

        Object cachedMockValue, value;
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.DOUBLE)) != null) {
            return (double) cachedMockValue;
        }

        value = selectConfigRepo(key, abType, false).getDoubleValue(key, defaultValue);
        saveInCache(key, value, needCache);
        return (double) value;
    }

    /**
     * 获取Long型变量
     */
    public long getLongValue(String key, long defaultValue, boolean needCache, int abType) {
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getLongValue(key, defaultValue);
        }

        Object cachedMockValue, value;
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.LONG)) != null) {
            return (long) cachedMockValue;
        }

        value = selectConfigRepo(key, abType, false).getLongValue(key, defaultValue);
        saveInCache(key, value, needCache);
        return (long) value;
    }

    /**
     * 获取StringArray型变量
     */
    public String[] getStringArrayValue(final String key, boolean needCache, int abType) {
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getStringArrayValue(key);
        }

        // Passing String[].class lets a JsonObject mock value be converted by Gson rather than
        // returned raw.
        Object cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.STRING_ARRAY, String[].class);
        Object value;
        //处理saveInCache存入的EMPTY_VALUE
        if (cachedMockValue == EMPTY_VALUE) {
            // With the optimisation on, a remembered empty result short-circuits to null; with it
            // off, the stale sentinel is evicted and the repo is read again.
            if (optEmptyValueGetEnable) {
                return null;
            } else {
                removeCacheForKey(key);
                cachedMockValue = null;
            }
        }

        if (cachedMockValue != null) {
            return (String[]) cachedMockValue;
        }

        value = selectConfigRepo(key, abType, false).getStringArrayValue(key);

        // Storing the sentinel instead of null makes the emptiness cacheable, since saveInCache
        // drops null values.
        if (value == null && optEmptyValueGetEnable) {
            saveInCache(key, EMPTY_VALUE, needCache);
        } else {
            saveInCache(key, value, needCache);
        }

        return (String[]) value;
    }

    /**
     * 获取Object型变量，根据targetClass生成对应的值
     * @param key key
     * @param needCache 是否需要缓存
     * @param forceNoCache 是否不写入缓存
     * @param targetClass 存放Model的类
     */
    public Object getValue(String key, boolean needCache, boolean forceNoCache, final Class targetClass, int abType) {
        // forceNoCache still reports exposure through saveInCache but stores nothing, so the next
        // call reads the repo again.
        if (ABType.isLaunch(abType)) {
            return LaunchConfigCenterRepo.INSTANCE.getValue(key, targetClass);
        }

        Object cachedMockValue, value;

        //处理saveInCache存入的EMPTY_VALUE
        if ((cachedMockValue = getValueFromMockOrCache(key, SaveConfigType.ConfigType.OBJECT, targetClass)) == EMPTY_VALUE) {
            // Same sentinel handling as getStringArrayValue: return null while optimised,
            // otherwise evict and fall through to a fresh read.
            if (optEmptyValueGetEnable) {
                return null;
            } else {
                removeCacheForKey(key);
                cachedMockValue = null;
            }
        }

        if (cachedMockValue != null) {
            return cachedMockValue;
        }
        IConfigRepo repo = selectConfigRepo(key, abType, true);
        if (repo instanceof CDNConfigRepo) {
            Long vid = mCDNConfigCache.get(key);
            if (vid == null) {
                vid = (Long) repo.getLongValue(key, -1);
            }

            if (vid == -1) {
                return null;
            }
            // On the CDN route the raw object is built from the vid's content on every call; only
            // the vid is cached.
            saveCDNConfigInCache(key, vid, needCache, forceNoCache);
            return CDNRawConfigRepo.INSTANCE.getValue(vid + "", targetClass);
        }
        value = repo.getValue(key, targetClass);

        //value为空且开启优化时存入EMPTY_VALUE，避免下次重复读取
        if (value == null && optEmptyValueGetEnable) {
            saveInCache(key, EMPTY_VALUE, needCache, forceNoCache);
        } else {
            saveInCache(key, value, needCache, forceNoCache);
        }

        return value;
    }

    /**
     * Priority is hybrid type first, then LibraConfigCenterRepo if the provider enables it and the
     * repo holds the key, then CDN when requested, then ConfigCenterRepo as the fallback.
     */
    private IConfigRepo selectConfigRepo(String key, int abType, boolean checkCDN) {
        if (ABType.isHybrid(abType)) {
            return HybridConfigCenterRepo.INSTANCE;
        }

        // 优先读取Libra的数据
        if (mProvider != null && mProvider.useLibraConfig() && LibraConfigCenterRepo.INSTANCE.contains(key)) {
            // When vid recording is on, each key served by LibraConfigCenterRepo is queued for
            // recording before it is returned.
            if (AbMockVidRecord.INSTANCE.isRecord()) {
                ThreadWithBlockingQueue.INSTANCE.record(key);
            }
            return LibraConfigCenterRepo.INSTANCE;
        }

        // CDN is checked after LibraConfigCenterRepo, so a key present in both is served by
        // LibraConfigCenterRepo.
        if (checkCDN && CDNConfigRepo.INSTANCE.contains(key)) {
            return CDNConfigRepo.INSTANCE;
        }

        // 默认读取配置中心的数据
        return ConfigCenterRepo.INSTANCE;
    }

    /**
     * 获取不经过mock的值
     * @param key key
     * @param defaultValue defaultValue
     * @param needCache 是否存入常驻缓存
     * @param clazz 结果类型，供序列化使用
     */
    public Object getNoMockValue(String key, Object defaultValue, boolean needCache, final Class clazz, boolean isAbVid, int abType) {
        // Skips the mock and the override pool; only the two caches are consulted, and getCache
        // still triggers the exposure check.
        Object cachedMockValue = getCache(key);
        Object value;

        //处理saveInCache存入的EMPTY_VALUE
        if (cachedMockValue == EMPTY_VALUE) {
            if (optEmptyValueGetEnable) {
                return null;
            } else {
                removeCacheForKey(key);
                cachedMockValue = null;
            }
        }

        if (cachedMockValue != null) {
            return cachedMockValue;
        }

        // Dispatches on clazz's runtime name to the matching typed repo getter, never through the
        // CDN route.
        value = getValueFromTargetClass(key, defaultValue, clazz, isAbVid, abType);

        saveInCache(key, value, needCache);

        return value;
    }

    public Object getDebugValue(String key, Object defaultValue, boolean needCache, Class clazz, boolean isCacheValue, boolean isClientExperiment, Object cachedMockValue, int abType) {
        Object value;
        // A client experiment takes only the mock value and ignores caches; if the mock is
        // disabled or empty, cachedMockValue keeps the caller-supplied value.
        if (isClientExperiment) {
            //如果是客户端实验，需要优先从Mock的地方取值
            if (mMock.enable()) {
                value = mMock.get(key);
                if (value != null) {
                    cachedMockValue = value;
                }
            }
        } else {
            // Class.getName yields primitive names such as "int" for primitive classes, so boxed
            // classes like Integer fall to OBJECT.
            String typeName = clazz.getName();
            SaveConfigType.ConfigType type;
            switch (typeName) {
                case "boolean":
                    type = SaveConfigType.ConfigType.BOOLEAN;
                    break;
                case "java.lang.String":
                    type = SaveConfigType.ConfigType.STRING;
                    break;
                case "int":
                    type = SaveConfigType.ConfigType.INT;
                    break;
                case "float":
                    type = SaveConfigType.ConfigType.FLOAT;
                    break;
                case "long":
                    type = SaveConfigType.ConfigType.LONG;
                    break;
                case "double":
                    type = SaveConfigType.ConfigType.DOUBLE;
                    break;
                // The JVM name of String[] is "[Ljava.lang.String;".
                case "[Ljava.lang.String;":
                    type = SaveConfigType.ConfigType.STRING_ARRAY;
                    break;
                default:
                    type = SaveConfigType.ConfigType.OBJECT;
                    break;
            }

            cachedMockValue = getValueFromMockOrCache(key, type);

        }

        //处理saveInCache存入的EMPTY_VALUE
        if (cachedMockValue == EMPTY_VALUE) {
            if (optEmptyValueGetEnable) {
                return null;
            } else {
                removeCacheForKey(key);
                cachedMockValue = null;
            }
        }

        if (cachedMockValue != null) {
            return cachedMockValue;
        }
        // isCacheValue is passed in the isAb position of getValueFromTargetClass.
        value = getValueFromTargetClass(key, defaultValue, clazz, isCacheValue, abType);
        saveInCache(key, value, needCache);
        return value;
    }

    /**
     * 批量查询key对应的vid, 重复的key只查询一次
     */
    public List<String> getUnregisterVids(List<String> unregisteredVids) {
        // Both paths de-duplicate input keys and return the vid of each key that resolves,
        // skipping any that fail.
        if (UnregisteredConfig.usingNewRepo()) {
            return getUnregisterVidsOptimize(unregisteredVids);
        } else {
            return getUnregisterVidsOrigin(unregisteredVids);
        }
    }

    public List<String> getUnregisterVidsOptimize(List<String> unregisteredVids) {
        List<String> vidsIncludeInvisible = new ArrayList<>();

        // Collapsing into a HashSet queries each key once but loses the input order, so output
        // order is unspecified.
        HashSet<String> vidSetNonRpt = new HashSet<>(unregisteredVids);
        for (String vidNonDup : vidSetNonRpt) {
            try {
                JsonObject rawObj = UnregisteredConfigCenterRepo.INSTANCE.getUnregisteredJsonObjectOptimize(vidNonDup, true);

                if (rawObj != null) {
                    // JsonPrimitive.toString gives JSON text, so a numeric vid 42 becomes "42"
                    // while a string vid "a" becomes "\"a\"" with quotes.
                    vidsIncludeInvisible.add(rawObj.getAsJsonPrimitive("vid").toString());
                }
            } catch (Exception e) {}
        }

        return vidsIncludeInvisible;
    }

    public List<String> getUnregisterVidsOrigin(List<String> unregisteredVids) {
        JsonObject unpreconfiguredLibraObj = UnregisteredConfigCenterRepo.INSTANCE.getUnregisteredLibraJsonObject();
        List<String> vidsIncludeInvisible = new ArrayList<>();
        // An existing but empty unregistered object has no vids, so an empty list is returned
        // without iterating.
        if (unpreconfiguredLibraObj != null && unpreconfiguredLibraObj.size() == 0) {
            return vidsIncludeInvisible;
        }

        HashSet<String> vidSetNonRpt = new HashSet<>(unregisteredVids);
        for (String vidNonDup : vidSetNonRpt) {
            try {
                // Any exception while reading an entry skips that key; the loop carries on with
                // the rest.
                JsonObject rawObj = unpreconfiguredLibraObj.getAsJsonObject(vidNonDup);
                if (rawObj == null) {
                    continue;
                }

                vidsIncludeInvisible.add(rawObj.getAsJsonPrimitive("vid").toString());
            } catch (Exception e) {
                continue;
            }
        }

        return vidsIncludeInvisible;
    }

    /**
     * defaultValue must be the boxed type matching targetClass, for example an Integer for int,
     * because it is cast and unboxed directly.
     */
    private Object getValueFromTargetClass(String key, Object defaultValue, final Class targetClass, boolean isAb, int abType) {
        Object value;
        IConfigRepo repo = selectConfigRepo(key, abType, false);
        switch (targetClass.getName()) {
            case "int":
                value = repo.getIntValue(key, (int) defaultValue);
                break;
            case "long":
                value = repo.getLongValue(key, (long) defaultValue);
                break;
            case "java.lang.String":
                value = repo.getStringValue(key, (String) defaultValue);
                break;
            case "float":
                value = repo.getFloatValue(key, (float) defaultValue);
                break;
            case "double":
                value = repo.getDoubleValue(key, (double) defaultValue);
                break;
            case "boolean":
                value = repo.getBooleanValue(key, (boolean) defaultValue);
                break;
            case "[Ljava.lang.String;":
                value = repo.getStringArrayValue(key);
                break;
            default:
                value = repo.getValue(key, targetClass);
                break;
        }
        return value;
    }

    /**
     * Values set here are visible to cached reads until clearMutableCache or
     * clearMutableCacheByKey removes them.
     */
    public void updateMutableCacheByKey(String key, Object value) {
        this.mMutableCaches.put(key, value);
    }


    public void clearMutableCache() {
        mMutableCaches.clear();
        // Sentinels in mCaches are evicted so keys that were empty get re-read after a refresh; a
        // ConcurrentHashMap allows removal while iterating its entry set.
        if (optEmptyValueGetEnable) {
            for (Map.Entry<String, Object> entry : mCaches.entrySet()) {
                if (entry == null) continue;
                if (entry.getValue() == EMPTY_VALUE && entry.getKey() != null) {
                    mCaches.remove(entry.getKey());
                    mCDNConfigCache.remove(entry.getKey());
                }
            }
        }
    }

    private Object getValueFromMockOrCache(String key, SaveConfigType.ConfigType type) {
        return getValueFromMockOrCache(key, type, null);
    }

    /**
     * Lookup order is mock, then mCaches, then mMutableCaches, then the override pool; the first
     * non-null answer wins.
     */
    private Object getValueFromMockOrCache(String key, SaveConfigType.ConfigType type, Class targetClass) {
        Object cachedMockValue = getValueFromMock(key, targetClass, null);
        if (cachedMockValue != null) {
            return cachedMockValue;
        }
        cachedMockValue = getCache(key);
        if (cachedMockValue == null) {
            cachedMockValue = OverrideValuePool.INSTANCE.getOverrideValue(key, type, targetClass);
        }
        return cachedMockValue;
    }

    /**
     * 如果有mock数据，取mock数据
     */
    public Object getValueFromMock(String key, Class targetClass, Object defaultValue) {
        if (mMock.enable()) {
            Object cachedMockValue = mMock.get(key);
            if (cachedMockValue != null) {
                // A JsonObject mock value is converted with Gson when targetClass is not
                // JsonObject-compatible; any other mock value is returned as is.
                if (targetClass != null
                        && !cachedMockValue.getClass().isAssignableFrom(targetClass)
                        && cachedMockValue instanceof JsonObject){
                    return mGson.fromJson((JsonObject) cachedMockValue, targetClass);
                }
                return cachedMockValue;
            }
        }

        // Reached when the mock is disabled or has no entry for the key.
        return defaultValue;
    }

    /**
     * 如果有实验之前保存过的数据，取出使用
     */
    private Object getCache(String key) {
        // mCaches takes precedence over mMutableCaches for the same key.
        try {
            Object cachedValue = mCaches.get(key);
            if (cachedValue != null) {
                return cachedValue;
            }

            return mMutableCaches.get(key);
        } finally {
            // Runs in finally, so the exposure check happens on every lookup, hit or miss.
            if (key != null) {
                PreciseExposureManager.INSTANCE.checkIfNeedTryExpose(key);
            }
        }
    }

    /**
     * 尝试获取key对应的原始JsonObject
     */
    public JsonObject tryGetOriginJsonObject(String vid) {
        // 未注册的key从未注册配置中读取
        if (UnregisteredConfigCenterRepo.INSTANCE.isUnregisteredKey(vid)) {
            // Unregistered keys are served from UnregisteredConfigCenterRepo and skip repo
            // selection.
            return (JsonObject) UnregisteredConfigCenterRepo.INSTANCE.getUnregisteredValue(vid);
        }

        // Uses the default AB type without the CDN check, so this path never returns CDN content.
        return selectConfigRepo(vid, ABType.DEFAULT, false).getValue(vid, JsonObject.class);
    }

    private void saveInCache(String key, Object value, boolean needCache) {
        saveInCache(key, value, needCache, false);
    }

    private void saveInCache(String key, Object value, boolean needCache, boolean forceNoCache) {
        //forceNoCache时只曝光不缓存
        PreciseExposureManager.INSTANCE.tryExposeKey(key);
        // Exposure has already been attempted above, so forceNoCache suppresses only storage.
        if (forceNoCache) {
            return;
        }
        // Null values are never stored, so a null result is fetched again next time unless the
        // caller stored EMPTY_VALUE instead.
        if (value != null) {
            if (needCache) {
                mCaches.put(key, value);
            } else {
                mMutableCaches.put(key, value);
            }
        }
    }

    private void saveCDNConfigInCache(String key, long vid, boolean needCache, boolean forceNoCache) {
        //forceNoCache时不缓存
        if (forceNoCache) {
            return;
        }
        // There is no mutable CDN cache: with needCache false the vid is simply not remembered.
        if (needCache) {
            mCDNConfigCache.put(key, vid);
        }
    }

    /**
     * 判断Vid内存是否存在
     */
    public boolean isVidCached(String vid) {
        if (vid == null) {
            return false;
        }
        boolean isVidCache = false;
        try {
            // A non-numeric vid throws, is swallowed, and yields false; containsValue scans every
            // cached vid.
            long vidLong = Long.parseLong(vid);
            isVidCache = mCDNConfigCache.containsValue(vidLong);
        } catch (Throwable e) {
        }
        return isVidCache;
    }

    /**
     * 加载配置中心及未注册配置的本地数据
     */
    public void loadConfigCenterRepo() {
        // Loads only ConfigCenterRepo and UnregisteredConfigCenterRepo; other repos are not
        // touched here.
        ConfigCenterRepo.INSTANCE.load();
        UnregisteredConfigCenterRepo.INSTANCE.load();
    }

    public int getMPMemoryCacheOptType()
    {
        return mpMemoryCacheOptType;
    }

    public boolean needUseDefault(String key) {
        return ConfigCenterRepo.INSTANCE.needUseDefault(key);
    }

    /**
     * 移除对应vid的内存缓存
     */
    public void removeCacheForKey(String vid) {
        // Clears the key from all three maps, so the next read goes back to the mock, override
        // pool or repos.
        if (vid != null) {
            mCaches.remove(vid);
            mMutableCaches.remove(vid);
            mCDNConfigCache.remove(vid);
        }
    }

    /**
     * Leaves mCaches and the CDN vid cache untouched.
     */
    public void clearMutableCacheByKey(String vid) {
        if (null != vid) {
            mMutableCaches.remove(vid);
        }
    }

    public Provider getProvider() {
        return this.mProvider;
    }
}
