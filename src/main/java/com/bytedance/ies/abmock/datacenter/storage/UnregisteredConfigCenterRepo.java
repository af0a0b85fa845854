/*
 * Persists and serves config entries that are not registered, in one of two layouts: the origin
 * layout keeps every entry in one JSON string under a single storage key, and the optimize layout
 * keeps each entry under its own storage key. Reads check UnregisteredConfig.usingNewRepo() to
 * pick a layout, and full or incremental writes update that flag afterwards from the optimize
 * config, so a switch takes effect on later calls. The singleton shares a parsed whole-object
 * copy, a lazily built key set and a per-key parsed-object cache, and the optimize and store paths
 * keep these in step with storage. Each entry is a JSON object holding its value under "val", and
 * incremental updates mark an entry for removal with "deleted": 1.
 */
package com.bytedance.ies.abmock.datacenter.storage;

import android.os.Process;
import android.util.Log;

import com.bytedance.ies.abmock.datacenter.DataStorageManager;
import com.bytedance.keva.Keva;
import com.bytedance.services.apm.api.EnsureManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 未注册实验的数据存储仓库
 */
public class UnregisteredConfigCenterRepo {

    /**
     * Only erased, in storeJsonObject; nothing here writes under this key.
     */
    @Deprecated
    private static final String KEY_UNREGISTERED_CONFIG_REPO = "key_unregistered_config";
    /**
     * The storage key holding the whole origin-layout object as one JSON string.
     */
    private static final String KEY_UNREGISTERED_LIBRA_CONFIG_REPO = "key_unregistered_libra_config";

    private static final String TAG = "UnregisteredRepo";

    /**
     * Built during class initialization, so DataStorageManager's provider must already be able to
     * supply the repo when this class is first used.
     */
    public static final UnregisteredConfigCenterRepo INSTANCE = new UnregisteredConfigCenterRepo();

    /**
     * In the optimize layout every entry key is a storage key here; in the origin layout only
     * KEY_UNREGISTERED_LIBRA_CONFIG_REPO is used.
     */
    private final IDataStorage configRepo;

    @Deprecated
    private volatile JsonObject unregisteredJsonObject;

    /**
     * Parsed origin-layout object; null means not loaded yet or dropped after a write. It is
     * volatile so the double-checked load in getUnregisteredLibraJsonObject sees a fully assigned
     * value.
     */
    private volatile JsonObject unregisteredLibraJsonObject;

    private Gson gson;

    /**
     * 未注册 key 的内存缓存
     */
    private Set<String> unRegisterKeySet = null;

    /**
     * 缓存 key 对应的 json 对象，减少反序列化开销
     */
    private final ConcurrentHashMap<String, JsonObject> unRegisteredKeyObjCache = new ConcurrentHashMap<>();

    /**
     * Guards only the first build of unRegisterKeySet; it is separate from the instance monitor
     * held by the synchronized store methods.
     */
    private final Object keyLock = new Object();

    private UnregisteredConfigCenterRepo() {
        configRepo = DataStorageManager.getInstance().getProvider().provideUnregisterConfigRepo();
    }

    public void load() {
        configRepo.load();
        // Logs the full stored contents at debug level.
        Log.d(TAG, "dump all config center kv " + configRepo.getAll());
    }

    /**
     * Erases the deprecated whole-object key and drops its in-memory copy; failures are printed
     * and swallowed.
     */
    @Deprecated
    synchronized void storeJsonObject(JsonObject jsonObject) {
        try {
            // 清除旧 key 下的数据
            configRepo.erase(KEY_UNREGISTERED_CONFIG_REPO);
            unregisteredJsonObject = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a full snapshot in the layout that was active before this call. If the config now
     * asks for the other layout, the same snapshot is also mirrored into that layout's Keva repo
     * so it is ready after a restart. For example, with the previous flag true and the config now
     * false, entries go per key into configRepo and the whole string goes into
     * "unregistered_config".
     */
    synchronized void storeLibraJsonObject(JsonObject jsonObject, Set<String> needMaskIds) {
        // Keva 模式：单 Keva 仓库时为 0，否则为 1
        int mode = UnregisteredConfig.usingRepoSingleKeva() ? 0 : 1;
        // Refreshed only after mode is captured, so the mirror repo opens in the mode that was in
        // force before this call.
        UnregisteredConfig.setUsingRepoSingleKeva(UnregisteredConfig.isUsingRepoKevaSingleMode());
        boolean originUseNewRepo = UnregisteredConfig.usingNewRepo();
        boolean currentUseNewRepo = UnregisteredConfig.isUseOptimizeConfig();
        Log.i(TAG, "storeLibraJsonObject start new_repo:" + originUseNewRepo + " opt_config:" + currentUseNewRepo);
        long timeBegin = System.currentTimeMillis();
        if (originUseNewRepo) {
            // A null repoSync targets configRepo and keeps the caches in step; needMaskIds is not
            // applied here, so the stored keys become exactly jsonObject's keys.
            storeLibraJsonObjectOptimize(jsonObject, null);
            // 切回旧仓库时同步写入旧文件，重启后生效
            if (!currentUseNewRepo) {
                Log.i(TAG, "new->old, affect when restart");
                Keva repo = Keva.getRepoSync("unregistered_config", mode);
                try {
                    // Errors are swallowed, so a failed mirror write leaves the current layout's
                    // write intact.
                    repo.storeString(KEY_UNREGISTERED_LIBRA_CONFIG_REPO, jsonObject.toString());
                } catch (Throwable ignored) { }
            }
        } else {
            storeLibraJsonObjectOrigin(jsonObject, needMaskIds);
            // The old-to-new mirror happens only when protectSwitchConfig allows it.
            if (UnregisteredConfig.protectSwitchConfig() && currentUseNewRepo) {
                Log.i(TAG, "old->new, affect when restart");
                Keva repoSync = Keva.getRepoSync("unregistered_config_optimize_repo", mode);
                // Writes into a separate repo, so the caches of configRepo are left untouched.
                storeLibraJsonObjectOptimize(jsonObject, repoSync);
            }
        }
        // Set last, so reads made while this write runs still use the earlier layout.
        UnregisteredConfig.setUsingNewRepo(currentUseNewRepo);
        Log.i(TAG, "storeLibraJsonObject end: " + (System.currentTimeMillis() - timeBegin));
    }

    /**
     * A null snapshot is a no-op. In clear-first mode the store is wiped and every entry
     * rewritten. Otherwise the stored keys are diffed against the new ones. For example, stored
     * {a,b} and new {b,c} rewrites b, erases a and stores c. Any throwable is logged and
     * swallowed, which can leave a partial write.
     */
    private synchronized void storeLibraJsonObjectOptimize(JsonObject jsonObject, Keva repoSync) {
        if (null == jsonObject) {
            return;
        }
        try {
            if (UnregisteredConfig.optimizeClearFirst) {
                if (repoSync != null) {
                    repoSync.clear();
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        repoSync.storeString(entry.getKey(), getGson().toJson(entry.getValue()));
                    }
                } else {
                    configRepo.clear();
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        configRepo.storeString(entry.getKey(), getGson().toJson(entry.getValue()));
                    }
                    // Every value was replaced, so every parsed cached object is stale.
                    unRegisteredKeyObjCache.clear();
                    if (UnregisteredConfig.usingUnregisteredKeyCache() && unRegisterKeySet != null) {
                        // retainAll and addAll make the set equal to the new keys while keeping
                        // the same synchronized set, so references already returned by
                        // getUnregisteredKeyCache stay current.
                        unRegisterKeySet.retainAll(jsonObject.keySet());
                        unRegisterKeySet.addAll(jsonObject.keySet());
                    }
                }
            } else {
                // Old keys come from storage rather than the key cache; a null result counts as
                // empty, so every new key is then stored.
                Set<String> originSet = repoSync != null ? repoSync.getAllKey() : getUnregisteredKeyOptimize();
                if (originSet == null) {
                    originSet = new HashSet<>();
                }
                Set<String> newSet = jsonObject.keySet();
                Log.d(TAG, "storeLibraJsonObjectOptimize origin:" + originSet.size() + " new:" + newSet.size());
                // Per-key logs appear only in debug when the counts differ by 1 to 19. For
                // example, 100 old and 105 new logs each change, while equal counts or a gap of 20
                // or more log none.
                boolean enableLogDetail = UnregisteredConfig.isDebug && originSet.size() != newSet.size() && Math.abs(originSet.size() - newSet.size()) < 20;
                for (String id : originSet) {
                    if (newSet.contains(id)) {
                        if (repoSync != null) {
                            repoSync.storeString(id, getGson().toJson(jsonObject.get(id)));
                        } else {
                            configRepo.storeString(id, getGson().toJson(jsonObject.get(id)));
                            // Dropped so the next cached read parses the new value.
                            unRegisteredKeyObjCache.remove(id);
                        }
                    } else {
                        if (repoSync != null) {
                            repoSync.erase(id);
                        } else {
                            configRepo.erase(id);
                            unRegisteredKeyObjCache.remove(id);
                        }
                        if (UnregisteredConfig.usingUnregisteredKeyCache() && unRegisterKeySet != null) {
                            unRegisterKeySet.remove(id);
                        }
                        if (enableLogDetail) {
                            Log.d(TAG, "erase old:" + id);
                        }
                    }
                }
                for (String id : newSet) {
                    if (!originSet.contains(id)) {
                        if (repoSync != null) {
                            repoSync.storeString(id, getGson().toJson(jsonObject.get(id)));
                        } else {
                            configRepo.storeString(id, getGson().toJson(jsonObject.get(id)));
                        }
                        if (UnregisteredConfig.usingUnregisteredKeyCache() && unRegisterKeySet != null) {
                            unRegisterKeySet.add(id);
                        }
                        if (enableLogDetail) {
                            Log.d(TAG, "store new:" + id);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "storeLibraJsonObjectOptimize", e);
        }
    }

    /**
     * When needMaskIds is non-empty, each stored entry whose id is outside the mask is copied into
     * the incoming object, replacing any incoming value for that id. As a result, only masked ids
     * can change or disappear. For example, stored {a,b,c}, mask {a} and incoming {a',d} give
     * {a',b,c,d}. A null or empty mask lets the incoming object replace everything. The argument
     * itself is modified.
     */
    private synchronized void storeLibraJsonObjectOrigin(JsonObject jsonObject, Set<String> needMaskIds) {
        try {
            // 保留已存数据中不在 mask 集合里的项
            if (needMaskIds != null && !needMaskIds.isEmpty()) {
                for (String id : getUnregisteredLibraJsonObject().keySet()) {
                    if (!needMaskIds.contains(id)) {
                        jsonObject.add(id, getUnregisteredLibraJsonObject().get(id));
                    }
                }
            }

            if (UnregisteredConfig.isDebug) {
                Log.d(TAG, "storeLibraJsonObjectOrigin origin:" + (unregisteredLibraJsonObject == null ? 0 : unregisteredLibraJsonObject.keySet().size()) + " new:" + jsonObject.keySet().size());
            }

            // A registered callback supplies the serialized string; otherwise JsonObject.toString
            // is used.
            UnregisteredConfig.JsonObjectToStringCallback toStringCallback = UnregisteredConfig.getToStringCallback();
            if (toStringCallback != null) {
                Log.d(TAG, "using toStringCallback");
                configRepo.storeString(KEY_UNREGISTERED_LIBRA_CONFIG_REPO, toStringCallback.convert(jsonObject));
            } else {
                configRepo.storeString(KEY_UNREGISTERED_LIBRA_CONFIG_REPO, jsonObject.toString());
            }

            unregisteredJsonObject = null;
            // Keeps the just-written object as the in-memory copy; otherwise null forces the next
            // read to reload and reparse storage.
            if (UnregisteredConfig.isOptimizeStoreOrigin()) {
                Log.i(TAG, "opt storeLibraJsonObjectOrigin");
                unregisteredLibraJsonObject = jsonObject;
            } else {
                unregisteredLibraJsonObject = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "storeLibraJsonObjectOrigin", e);
        }
    }

    /**
     * Applies a partial change set in the currently active layout with no mirroring, then
     * refreshes the layout flag for later calls.
     */
    void updateLibraJsonObject(JsonObject incrementalJsonObject) {
        UnregisteredConfig.setUsingRepoSingleKeva(UnregisteredConfig.isUsingRepoKevaSingleMode());
        Log.i(TAG, "updateLibraJsonObject start new_repo: " + UnregisteredConfig.usingNewRepo());
        if (UnregisteredConfig.usingNewRepo()) {
            updateLibraJsonObjectOptimize(incrementalJsonObject);
        } else {
            updateLibraJsonObjectOrigin(incrementalJsonObject);
        }
        UnregisteredConfig.setUsingNewRepo(UnregisteredConfig.isUseOptimizeConfig());
        Log.i(TAG, "updateLibraJsonObject end");
    }

    /**
     * Each top-level member must be a JSON object. "deleted": 1 erases the entry; any other object
     * is stored whole as the new value. A failure on one key is reported with that key and the
     * loop moves on. Unlike the store methods, this one is not synchronized.
     */
    private void updateLibraJsonObjectOptimize(JsonObject incrementalJsonObject) {
        if (null == incrementalJsonObject) {
            return;
        }
        try {
            for (String key : incrementalJsonObject.keySet()) {
                try {
                    // Throws for a non-object member, which the per-key catch reports.
                    JsonObject jsonObject = incrementalJsonObject.getAsJsonObject(key);
                    if (jsonObject == null) {
                        continue;
                    }
                    JsonPrimitive deleted = jsonObject.getAsJsonPrimitive("deleted");
                    if (deleted != null && deleted.getAsInt() == 1) {
                        configRepo.erase(key);
                        unRegisteredKeyObjCache.remove(key);
                        if (UnregisteredConfig.usingUnregisteredKeyCache() && unRegisterKeySet != null) {
                            unRegisterKeySet.remove(key);
                        }
                        continue;
                    }
                    configRepo.storeString(key, getGson().toJson(jsonObject));
                    unRegisteredKeyObjCache.remove(key);
                    if (UnregisteredConfig.usingUnregisteredKeyCache() && unRegisterKeySet != null) {
                        // Adds the key to the cache set, which already holds keys that were only
                        // updated.
                        unRegisterKeySet.add(key);
                    }
                } catch (Exception e) {
                    EnsureManager.ensureNotReachHere(e, key);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Loads the current whole object, using "{}" when nothing is stored, applies the changes, then
     * rewrites it with an empty mask so the merged object replaces the stored one. For example,
     * stored {a,b} with {a:{deleted:1}, c:{...}} becomes {b,c}.
     */
    private void updateLibraJsonObjectOrigin(JsonObject incrementalJsonObject) {
        if (null == incrementalJsonObject) {
            return;
        }
        try {
            // This can be the in-memory object itself, so edits reach it before they are
            // persisted.
            JsonObject oldUnregisteredJsonObject = getUnregisteredLibraJsonObject();
            if (oldUnregisteredJsonObject == null) {
                oldUnregisteredJsonObject = getGson().fromJson(
                        configRepo.getString(KEY_UNREGISTERED_LIBRA_CONFIG_REPO, "{}"), JsonObject.class);
            }

            for (String key : incrementalJsonObject.keySet()) {
                try {
                    JsonObject jsonObject = incrementalJsonObject.getAsJsonObject(key);
                    if (jsonObject == null) {
                        continue;
                    }
                    JsonPrimitive deleted = jsonObject.getAsJsonPrimitive("deleted");
                    if (deleted != null && deleted.getAsInt() == 1) {
                        oldUnregisteredJsonObject.remove(key);
                        continue;
                    }
                    oldUnregisteredJsonObject.add(key, jsonObject);
                } catch (Exception e) {
                    EnsureManager.ensureNotReachHere(e, key);
                }
            }
            storeLibraJsonObjectOrigin(oldUnregisteredJsonObject, Collections.emptySet());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns only what is in memory and never loads.
     */
    public JsonObject getUnregisteredJsonObjectNew() {
        return unregisteredLibraJsonObject;
    }

    /**
     * Loads lazily with double-checked locking on the class object, not on the instance monitor.
     * In debug it throws while the new layout flag is on, unless JSON-object conversion is
     * enabled. If the load fails, null is returned.
     */
    @Deprecated
    public JsonObject getUnregisteredLibraJsonObject() {
        if (UnregisteredConfig.isDebug && UnregisteredConfig.usingNewRepo && !UnregisteredConfig.usingCovertJsonObject()) {
            Log.e(TAG, "usingNewRepo is not allowed here");
            throw new RuntimeException("getUnregisteredLibraJsonObject fatal");
        }
        if (unregisteredLibraJsonObject == null) {
            synchronized (UnregisteredConfigCenterRepo.class) {
                if (unregisteredLibraJsonObject == null) {
                    try {
                        // 内存中没有数据，强制从存储加载一次
                        Log.d(TAG, "force getUnregisteredLibraJsonObject");
                        // This path raises the thread priority around the read; the other reads at
                        // the current priority.
                        if (UnregisteredConfig.isRaisePriorityEnable()) {
                            getUnregisteredLibraJsonObjectOpt();
                        } else {
                            getUnregisteredLibraJsonObjectOrigin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return unregisteredLibraJsonObject;
    }

    private void getUnregisteredLibraJsonObjectOrigin() {
        String json = configRepo.getString(KEY_UNREGISTERED_LIBRA_CONFIG_REPO,
                "{}");
        unregisteredLibraJsonObject = getGson().fromJson(json, JsonObject.class);
    }

    /**
     * On Android a lower number means a higher priority, so curPriority > value means the thread
     * runs below the target. For example, current 10 with target 0 reads at 0 and then goes back
     * to 10. If the thread is already at or above the target, it is left unchanged.
     */
    private void getUnregisteredLibraJsonObjectOpt() {
        int curPriority = Process.getThreadPriority(Process.myTid());
        boolean change = false;
        int value = UnregisteredConfig.getUnregisteredConfigPriority();
        if (curPriority > value) {
            // 临时提高线程优先级，读取完成后恢复
            Log.i(TAG, "set before -> ThreadPriority : " + Process.getThreadPriority(Process.myTid()));
            Process.setThreadPriority(value);
            Log.i(TAG, "set after -> ThreadPriority : " + Process.getThreadPriority(Process.myTid()));
            change = true;
            Log.i(TAG, " setThreadPriority from " + curPriority + " to " + value);
        } else {
            Log.i(TAG, " Keep the original priority " + curPriority + ", targetPriority: " + value);
        }
        String json = configRepo.getString(KEY_UNREGISTERED_LIBRA_CONFIG_REPO,
                "{}");
        unregisteredLibraJsonObject = getGson().fromJson(json, JsonObject.class);
        if (change) {
            Log.i(TAG, "recover before -> ThreadPriority : " + Process.getThreadPriority(Process.myTid()));
            Process.setThreadPriority(curPriority);
            Log.i(TAG, "recover after -> ThreadPriority : " + Process.getThreadPriority(Process.myTid()));
            Log.i(TAG, " recover ThreadPriority from " + value + " to " + curPriority);
        }
    }

    synchronized Map<String, ?> getAll() {
        return configRepo.getAll();
    }

    /**
     * Created on first use, without locking.
     */
    Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public boolean isUnregisteredKey(String key) {
        if (UnregisteredConfig.usingNewRepo()) {
            return isUnregisteredKeyOptimize(key);
        }
        return isUnregisteredKeyOrigin(key);
    }

    /**
     * Built once from the storage keys, with double-checked locking on keyLock; after that the
     * optimize write paths keep it in step instead of re-reading storage. A null key set from
     * storage becomes an empty set.
     */
    public Set<String> getUnregisteredKeyCache() {
        if (unRegisterKeySet == null) {
            synchronized (keyLock) {
                // DCL
                if (unRegisterKeySet == null) {
                    Set<String> all = configRepo.getAllKey();
                    unRegisterKeySet = Collections.synchronizedSet(all != null ? all : new HashSet<>());
                }
            }
        }
        return unRegisterKeySet;
    }

    private boolean isUnregisteredKeyOptimize(String key) {
        // The cached set answers without a storage lookup; otherwise storage is queried each time.
        if (UnregisteredConfig.usingUnregisteredKeyCache()) {
            return getUnregisteredKeyCache().contains(key);
        }
        return configRepo.contains(key);
    }

    /**
     * Returns false when no whole object could be loaded.
     */
    private boolean isUnregisteredKeyOrigin(String key) {
        JsonObject json = getUnregisteredLibraJsonObject();
        if (json != null) {
            return json.has(key);
        }
        return false;
    }

    /**
     * In the new layout this returns the storage key set; in the origin layout it returns the live
     * key set of the in-memory object, or null if none is loaded.
     */
    public Set<String> getUnregisteredKeyList() {
        if (UnregisteredConfig.usingNewRepo()) {
            return getUnregisteredKeyOptimize();
        }
        return getUnregisteredKeyListOrigin();
    }

    private Set<String> getUnregisteredKeyOptimize() {
        return configRepo.getAllKey();
    }

    private Set<String> getUnregisteredKeyListOrigin() {
        JsonObject json = getUnregisteredLibraJsonObject();
        if (json != null) {
            return json.keySet();
        }
        return null;
    }

    public Object getUnregisteredValue(String key, boolean allowCache) {
        if (UnregisteredConfig.usingNewRepo()) {
            return getUnregisteredValueOptimize(key, allowCache);
        }
        return getUnregisteredValueOrigin(key);
    }

    /**
     * When conversion is enabled, this first makes sure the whole object is in memory, then reads
     * the entry per key using the cache.
     */
    public Object getUnregisteredValue(String key) {
        if (UnregisteredConfig.usingNewRepo()) {
            if (UnregisteredConfig.usingCovertJsonObject()) {
                if (getUnregisteredJsonObjectNew() == null) {
                    // 内存中没有数据，强制加载一次
                    getUnregisteredLibraJsonObject();
                }
            }
            return getUnregisteredValueOptimize(key, true);
        }
        return getUnregisteredValueOrigin(key);
    }

    /**
     * Null when the entry is missing or unparsable; a present entry without "val" also yields
     * null.
     */
    private Object getUnregisteredValueOptimize(String key, boolean allowCache) {
        JsonObject jsonObjectOptimize = getUnregisteredJsonObjectOptimize(key, allowCache);
        if (jsonObjectOptimize != null) {
            return jsonObjectOptimize.get("val");
        }
        return null;
    }

    /**
     * A cache hit returns the shared parsed object, so a caller that changes it also changes later
     * reads. An empty string marks a missing key. Results are cached only when both allowCache and
     * the cache flag are on, and parse errors are logged and return null.
     */
    public JsonObject getUnregisteredJsonObjectOptimize(String key, boolean allowCache) {
        try {
            if (allowCache && UnregisteredConfig.usingUnregisteredJsonObjCache()) {
                // 使用缓存，尝试从缓存中读取
                JsonObject cache = unRegisteredKeyObjCache.get(key);
                if (cache != null) {
                    return cache;
                }
            }
            String value = configRepo.getString(key, "");
            if (value != null && !value.isEmpty()) {
                JsonObject jsonObject = getGson().fromJson(value, JsonObject.class);
                if (allowCache && UnregisteredConfig.usingUnregisteredJsonObjCache() && jsonObject != null) {
                    unRegisteredKeyObjCache.put(key, jsonObject);
                }
                return jsonObject;
            }
        } catch (Throwable e) {
            Log.e(TAG, "getJsonObjectFromOptimizeRepo key:" + key, e);
        }
        return null;
    }

    /**
     * Parses any JSON value, not only objects, and never touches the cache.
     */
    public JsonElement getUnregisteredJsonElementOptimize(String key) {
        try {
            String value = configRepo.getString(key, "");
            if (value != null && !value.isEmpty()) {
                return getGson().fromJson(value, JsonElement.class);
            }
        } catch (Throwable e) {
            Log.e(TAG, "getUnregisteredJsonElementOptimize key:" + key, e);
        }
        return null;
    }

    /**
     * An entry that is not a JSON object yields null rather than its raw value.
     */
    private Object getUnregisteredValueOrigin(String key) {
        JsonObject jsonObject = getUnregisteredLibraJsonObject();
        Object result = null;
        if (jsonObject != null) {
            JsonElement jsonElement = jsonObject.get(key);
            if (jsonElement instanceof JsonObject) {
                result = ((JsonObject) jsonElement).get("val");
            }
        }
        return result;
    }
}
