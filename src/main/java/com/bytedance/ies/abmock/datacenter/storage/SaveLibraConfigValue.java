/*
 * Persists a batch of config values from a JsonObject into LibraConfigCenterRepo by each key's
 * declared type, and passes the keys not registered in ConfigContainer to
 * UnregisteredConfigCenterRepo. In the input, each key maps to an object whose "val" member holds
 * the value. save and saveAndGetJson follow the same order: cache the input, store host-registered
 * keys, store plugin keys the host does not declare, store the unregistered remainder, then mark
 * the save done in memory and in the repo. The typed helpers share one pattern: read "val",
 * convert it, store it or erase the key when it is absent, and report any exception with the key
 * instead of throwing. getAll rebuilds a combined JSON view from both repos.
 */
package com.bytedance.ies.abmock.datacenter.storage;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.ies.abmock.ConfigContainer;
import com.bytedance.ies.abmock.ConfigItem;
import com.bytedance.ies.abmock.datacenter.plugin.BaseConfigPlugin;
import com.bytedance.ies.abmock.datacenter.plugin.ConfigPluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SaveLibraConfigValue {

    /**
     * Replaced with the latest input before any storing starts, so it holds the full input even
     * when later steps only report errors.
     */
    public static JsonObject cachedJsonObject = null;

    /**
     * Keys whose saving saveForHost defers to its second pass. It is filled only by
     * addGroupKeyList and never cleared here, and addAll keeps duplicates. Copy-on-write lets
     * contains() run while another thread appends.
     */
    private static final CopyOnWriteArrayList<String> mGroupKeyList = new CopyOnWriteArrayList<>();

    public static void addGroupKeyList(List<String> keyList) {
        if (keyList == null || keyList.isEmpty()) return;
        mGroupKeyList.addAll(keyList);
    }

    /**
     * Saves in the same order as save, then returns a merged view. The view holds every value in
     * LibraConfigCenterRepo plus the "val" of each unregistered entry. Unregistered values are put
     * last, so they replace repo values under the same key.
     */
    public static Map<String, ?> saveAndGetJson(JsonObject jsonObject, Set<String> configAllKey) {
        cachedJsonObject = jsonObject;
        saveForHost(jsonObject, configAllKey);
        saveForPlugins(jsonObject, configAllKey);
        JsonObject unregisteredJsonObject = saveUnregisteredConfig(jsonObject, configAllKey);

        final Map<String, Object> resultMap = new HashMap<>();
        // With a null or empty configAllKey the result stays empty, even though every pass above
        // still ran.
        if (configAllKey != null && !configAllKey.isEmpty()) {
            final Map<String, ?> target = LibraConfigCenterRepo.INSTANCE.getAll();
            if (target != null && !target.isEmpty()) {
                resultMap.putAll(target);
            }
            for (Map.Entry<String, JsonElement> entry : unregisteredJsonObject.entrySet()) {
                // Each unregistered entry is read as an object, and only entries with a "val"
                // member are kept. For example {"k":{"val":3}} adds k → JsonPrimitive 3, while
                // {"k":{}} adds nothing.
                final JsonObject value = entry.getValue().getAsJsonObject();
                if (value.has("val")) {
                    resultMap.put(entry.getKey(), value.get("val"));
                }
            }
        }

        // The typed helpers catch their own errors, so one bad value does not stop the save from
        // being marked done.
        saveSuccessful();
        return resultMap;
    }


    /**
     * Runs the same passes as saveAndGetJson without building a result, and returns true whenever
     * they finish without throwing.
     */
    public static boolean save(JsonObject jsonObject, Set<String> configAllKey) {
        cachedJsonObject = jsonObject;
        saveForHost(jsonObject, configAllKey);
        saveForPlugins(jsonObject, configAllKey);
        saveUnregisteredConfig(jsonObject, configAllKey);

        saveSuccessful();
        return true;
    }


    /**
     * Fills the caller's object in place. Registered repo values are first turned back into JSON
     * trees with the unregistered repo's Gson, then unregistered entries are added. JsonObject.add
     * replaces existing members, so an unregistered entry wins over a registered one with the same
     * key.
     */
    public static void getAll(JsonObject without) {
        Gson gson = UnregisteredConfigCenterRepo.INSTANCE.getGson();
        final Map<String, ?> all = LibraConfigCenterRepo.INSTANCE.getAll();
        final JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            jsonObject.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
        }
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            without.add(entry.getKey(), entry.getValue());
        }
        // 添加未注册的配置项.
        if (UnregisteredConfig.usingNewRepo()) {
            // 从新 repo 取未注册的配置项.
            final Map<String, ?> jsonObjectJsonString = UnregisteredConfigCenterRepo.INSTANCE.getAll();
            for (Map.Entry<String, ?> entry : jsonObjectJsonString.entrySet()) {
                final String key = entry.getKey();
                // The new repo keeps each unregistered value as JSON text, so it is cast to String
                // and parsed back. For example, the text [1,2] becomes a JsonArray.
                without.add(key, gson.fromJson((String) entry.getValue(), JsonElement.class));
            }
        } else {
            // 从旧 repo 取未注册的配置项.
            final JsonObject stringObjectMap = UnregisteredConfigCenterRepo.INSTANCE.getUnregisteredLibraJsonObject();
            for (Map.Entry<String, JsonElement> entry : stringObjectMap.entrySet()) {
                without.add(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * Calls the typed helper that matches the declared type; any other type falls through to
     * saveCustomTypeValue. For launch items, storeLaunchValue runs after the value has been stored
     * or erased.
     */
    private static void saveSingleKey(JsonObject jsonObject, String key, ConfigItem value) {
        switch (value.type) {
            case BOOLEAN: {
                saveBooleanValue(jsonObject, key);
                break;
            }

            case INT: {
                saveIntValue(jsonObject, key);
                break;
            }

            case LONG: {
                saveLongValue(jsonObject, key);
                break;
            }

            case DOUBLE: {
                saveDoubleValue(jsonObject, key);
                break;
            }

            case FLOAT: {
                saveFloatValue(jsonObject, key);
                break;
            }

            case STRING: {
                saveStringValue(jsonObject, key);
                break;
            }

            case STRING_ARRAY: {
                saveStringArrayValue(jsonObject, key);
                break;
            }

            default: {
                saveCustomTypeValue(jsonObject, key);
                break;
            }
        }

        if (value.isLaunch) {
            LibraConfigCenterRepo.INSTANCE.storeLaunchValue(key, value.type);
        }
    }

    /**
     * Saves each registered key, limited to configAllKey unless it is null, in which case all keys
     * are saved. Grouped keys are collected in a first pass, so they land after every ungrouped
     * key whatever the map's iteration order. A key in configAllKey that is missing from the input
     * is erased by its helper.
     */
    private static void saveForHost(JsonObject jsonObject, Set<String> configAllKey) {
        final Map<String, ConfigItem> configMap = ConfigContainer.getConfigMap();
        final List<Map.Entry<String, ConfigItem>> groupKeyList = new ArrayList<>();
        for (Map.Entry<String, ConfigItem> entry : configMap.entrySet()) {
            final String key = entry.getKey();
            if (configAllKey != null && !configAllKey.contains(key)) {
                continue;
            }
            // grouped keys are saved after all other keys
            if (mGroupKeyList.contains(key)) {
                groupKeyList.add(entry);
                continue;
            }
            saveSingleKey(jsonObject, key, entry.getValue());
        }
        for (Map.Entry<String, ConfigItem> entry : groupKeyList) {
            saveSingleKey(jsonObject, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Re-saves a registered key only when the input holds an object with a primitive "val" for it.
     * Keys without one are skipped rather than erased, so this only adds or overwrites. It ignores
     * configAllKey and the group order, and does not set the saved flag.
     */
    public static void appendForHost(JsonObject jsonObject) {
        final Map<String, ConfigItem> configMap = ConfigContainer.getConfigMap();
        for (Map.Entry<String, ConfigItem> entry : configMap.entrySet()) {
            final String key = entry.getKey();
            final JsonObject saveValue = jsonObject.getAsJsonObject(key);
            if (saveValue == null) {
                continue;
            }
            final JsonPrimitive value = saveValue.getAsJsonPrimitive("val");
            if (value == null) {
                continue;
            }
            saveSingleKey(jsonObject, key, entry.getValue());
        }
    }


    /**
     * Saves keys from plugins whose map value is false; a plugin flagged true is skipped entirely.
     * A plugin key that is also registered in ConfigContainer is left to saveForHost, so the
     * host's declared type decides how it is stored. This pass has no deferred group order.
     */
    private static void saveForPlugins(JsonObject jsonObject, Set<String> configAllKey) {
        final Map<BaseConfigPlugin, Boolean> configPluginMap = ConfigPluginManager.getInstance().getConfigPluginMap();
        final Map<String, ConfigItem> configMap = ConfigContainer.getConfigMap();
        for (Map.Entry<BaseConfigPlugin, Boolean> pluginEntry : configPluginMap.entrySet()) {
            if (pluginEntry.getValue()) {
                continue;
            }

            final BaseConfigPlugin plugin = pluginEntry.getKey();
            final Map<String, ConfigItem> pluginConfigMap = plugin.getConfigMap();
            if (pluginConfigMap == null) {
                continue;
            }

            for (Map.Entry<String, ConfigItem> entry : pluginConfigMap.entrySet()) {
                final String key = entry.getKey();
                if ((configMap != null && configMap.containsKey(key))) {
                    continue;
                }

                if (configAllKey != null && !configAllKey.contains(key)) {
                    continue;
                }

                switch (entry.getValue().type) {
                    case BOOLEAN: {
                        saveBooleanValue(jsonObject, key);
                        break;
                    }

                    case INT: {
                        saveIntValue(jsonObject, key);
                        break;
                    }

                    case LONG: {
                        saveLongValue(jsonObject, key);
                        break;
                    }

                    case DOUBLE: {
                        saveDoubleValue(jsonObject, key);
                        break;
                    }

                    case FLOAT: {
                        saveFloatValue(jsonObject, key);
                        break;
                    }

                    case STRING: {
                        saveStringValue(jsonObject, key);
                        break;
                    }

                    case STRING_ARRAY: {
                        saveStringArrayValue(jsonObject, key);
                        break;
                    }

                    default: {
                        saveCustomTypeValue(jsonObject, key);
                        break;
                    }
                }

                if (entry.getValue().isLaunch) {
                    LibraConfigCenterRepo.INSTANCE.storeLaunchValue(key, entry.getValue().type);
                }
            }
        }
    }


    /**
     * Filters a deep copy, so the caller's object and cachedJsonObject keep every key. Only the
     * host map is checked, so keys declared only by plugins stay in what is stored. The return
     * value is what the repo reports after storing, not the filtered copy.
     */
    public static JsonObject saveUnregisteredConfig(JsonObject jsonObject, Set<String> configAllKey) {
        final JsonObject temp = jsonObject.deepCopy();
        final Iterator<String> iterator = temp.keySet().iterator();
        final Map<String, ConfigItem> configMap = ConfigContainer.getConfigMap();

        while (iterator.hasNext()) {
            final String key = iterator.next();
            // 过滤掉已注册的配置项
            if (configMap != null && configMap.containsKey(key)) {
                // Removing through the iterator is what allows deleting while walking the key set;
                // calling temp.remove here would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
        UnregisteredConfigCenterRepo.INSTANCE.storeLibraJsonObject(temp, configAllKey);
        return UnregisteredConfigCenterRepo.INSTANCE.getUnregisteredLibraJsonObject();
    }


    // 存储是否已经存储 ab 结果。
    public static final String CONFIG_SAVED = "libra_config_center_saved";


    /**
     * Reads the persisted flag, so the answer survives restarts; it is false until saveSuccessful
     * has stored it once.
     */
    public boolean isSaved() {
        return LibraConfigCenterRepo.INSTANCE.getBooleanValue(CONFIG_SAVED, false);
    }


    // 存储完成之后，将 CONFIG_SAVED 值存储为 true
    private static void saveSuccessful() {
        try {
            // The in-memory flag is set before the repo write, so hasSaved() reports true even if
            // storing the persisted flag throws.
            hasSaved = true;
            LibraConfigCenterRepo.INSTANCE.storeBooleanValue(CONFIG_SAVED, true);
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable);
        }
    }


    /**
     * Process-local flag: it starts false on every launch and turns true only after a save in this
     * process.
     */
    static boolean hasSaved = false;

    public static boolean hasSaved() {
        return hasSaved;
    }

    /**
     * Each helper expects the entry under key to be an object with a "val" member. For int, a
     * boolean val maps to 1 or 0 (true → 1), and other primitives go through getAsInt. A missing
     * key or missing val erases the stored key. An exception, such as one from a non-numeric
     * string, is only reported, and nothing is stored or erased.
     */
    static void saveIntValue(JsonObject jsonObject, String key) {
        int temp;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonPrimitive jsonObj = null;
            if (saveValue != null) {
                jsonObj = saveValue.getAsJsonPrimitive("val");
            }
            if (jsonObj != null) {
                if (jsonObj.isBoolean()) temp = jsonObj.getAsBoolean() ? 1 : 0;
                else temp = jsonObj.getAsInt();
                LibraConfigCenterRepo.INSTANCE.storeIntValue(key, temp);
            } else  {
                eraseByKey(key);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * A numeric val is true when its int value is non-zero, so 2 → true and 0.5 → 0 → false. Other
     * primitives go through getAsBoolean, which is true for a string only when it reads "true" in
     * any case.
     */
    static void saveBooleanValue(JsonObject jsonObject, String key) {
        boolean temp;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonPrimitive jsonObj = null;
            if (saveValue != null)  {
                jsonObj = saveValue.getAsJsonPrimitive("val");
            }
            if (jsonObj != null) {
                if (jsonObj.isNumber()) temp = jsonObj.getAsInt() != 0;
                else temp = jsonObj.getAsBoolean();
                LibraConfigCenterRepo.INSTANCE.storeBooleanValue(key, temp);
            } else {
                eraseByKey(key);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * Two absent cases are told apart. If the key exists but val is missing or JSON null, a null
     * string is stored; if the key itself is absent, the entry is erased. Other primitives become
     * text, for example 5 → "5".
     */
    static void saveStringValue(JsonObject jsonObject, String key) {
        String temp;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonElement jsonObj = null;
            if (saveValue != null) {
                jsonObj = saveValue.get("val");
            }
            if (jsonObj == null || jsonObj instanceof JsonNull) {
                if (jsonObject.has(key)) {
                    temp = null;
                    LibraConfigCenterRepo.INSTANCE.storeStringValue(key, temp);
                } else {
                    eraseByKey(key);
                }
            } else {
                temp = jsonObj.getAsString();
                LibraConfigCenterRepo.INSTANCE.storeStringValue(key, temp);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * For long, double and float, a JSON null val erases the key just as a missing one does,
     * unlike in the string helpers.
     */
    static void saveLongValue(JsonObject jsonObject, String key) {
        long temp;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonElement jsonObj = null;
            if (saveValue != null) {
                jsonObj = saveValue.get("val");
            }
            if (jsonObj != null && !(jsonObj instanceof JsonNull)) {
                temp = jsonObj.getAsLong();
                LibraConfigCenterRepo.INSTANCE.storeLongValue(key, temp);
            } else {
                eraseByKey(key);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    static void saveDoubleValue(JsonObject jsonObject, String key) {
        double temp;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonElement jsonObj = null;
            if (saveValue != null)  {
                jsonObj = saveValue.get("val");
            }
            if (jsonObj != null && !(jsonObj instanceof JsonNull)) {
                temp = jsonObj.getAsDouble();
                LibraConfigCenterRepo.INSTANCE.storeDoubleValue(key, temp);
            } else {
                eraseByKey(key);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * getAsFloat narrows the value to float precision, so a val of 16777217 is stored as 16777216.
     */
    static void saveFloatValue(JsonObject jsonObject, String key) {
        float temp;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonElement jsonObj = null;
            if (saveValue != null) {
                jsonObj = saveValue.get("val");
            }
            if (jsonObj != null && !(jsonObj instanceof JsonNull)) {
                temp = jsonObj.getAsFloat();
                LibraConfigCenterRepo.INSTANCE.storeFloatValue(key, temp);
            } else {
                eraseByKey(key);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * The repo's Gson binds val to String[], so ["a","b"] becomes {"a","b"}. A non-array val such
     * as "a" fails to bind and is only reported. Null and absent values are handled as in
     * saveStringValue.
     */
    static void saveStringArrayValue(JsonObject jsonObject, String key) {
        String[] temp = null;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonElement jsonObj = null;
            if (saveValue != null) {
                jsonObj = saveValue.get("val");
            }
            if (jsonObj == null || jsonObj instanceof JsonNull) {
                if (jsonObject.has(key)) {
                    LibraConfigCenterRepo.INSTANCE.storeStringArrayValue(key, temp);
                } else {
                    eraseByKey(key);
                }
            } else {
                final Gson gson = LibraConfigCenterRepo.INSTANCE.getGson();
                temp = gson.fromJson(jsonObj, String[].class);
                LibraConfigCenterRepo.INSTANCE.storeStringArrayValue(key, temp);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * Stores the val's JSON text unchanged. {"x":1} is stored as the string {"x":1}, and a string
     * val "abc" keeps its quotes. Null and absent values are handled as in saveStringValue.
     */
    static void saveCustomTypeValue(JsonObject jsonObject, String key) {
        String temp = null;
        try {
            JsonObject saveValue = jsonObject.getAsJsonObject(key);
            JsonElement jsonObj = null;
            if (saveValue != null) {
                jsonObj = saveValue.get("val");
            }
            if (jsonObj == null || jsonObj instanceof JsonNull) {
                if (jsonObject.has(key)) {
                    LibraConfigCenterRepo.INSTANCE.storeStringValue(key, null);
                } else {
                    eraseByKey(key);
                }
            } else {
                temp = jsonObj.toString();
                LibraConfigCenterRepo.INSTANCE.storeStringValue(key, temp);
            }
        } catch (Throwable throwable) {
            ExceptionMonitor.ensureNotReachHere(throwable + "  , key: " + key);
        }
    }

    /**
     * Every erase in this class goes through here.
     */
    private static void eraseByKey(String key) {
        LibraConfigCenterRepo.INSTANCE.erase(key);
    }
}
