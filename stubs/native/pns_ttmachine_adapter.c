/*
 * Stands in for libpns_ttmachine_adapter, the native rule engine behind
 * com.bytedance.pns.engine.RuleEngineService. It runs a small strategy format of its own:
 *
 *   strategy config: {"version": 7, "strategies": [
 *       {"id": "s1", "name": "block_clipboard", "trigger": "clipboard_read", "biz": "privacy",
 *        "sample_rate": 1.0,
 *        "conditions": [{"key": "page", "op": "==", "value": "Login"},
 *                       {"key": "domain", "op": "in_name_list", "value": "third_party"}],
 *        "actions": [{"id": "a1", "name": "intercept", "params": {"code": 403}}]}]}
 *   const pool config (base and extra): {"version": 3, "name_lists": {"third_party": ["a.example"]}}
 *
 * A strategy hits when its trigger and biz match the event and all its conditions hold (ops "==",
 * "!=", "in" with an array, "exists", "in_name_list"); the allow list keeps only the named
 * strategies, the block list drops them. Parameter values are asked from the ParamProvider by key.
 * The JSON is read through org.json on the Java side.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static jobject g_strategies;   /* JSONArray */
static jobject g_name_lists;   /* JSONObject: key -> JSONArray of values */
static jobject g_allow;        /* List<String> or NULL */
static jobject g_block;        /* List<String> or NULL */
static jint g_version = -1;
static jlong g_pool_version = -1;
static jboolean g_activated;

static long long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

static jboolean clear_exc(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_TRUE;
    }
    return JNI_FALSE;
}

static jobject json_object(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    jclass c = (*env)->FindClass(env, "org/json/JSONObject");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"), text);
    return clear_exc(env) ? NULL : o;
}

static jobject opt_obj(JNIEnv *env, jobject json, const char *name, const char *sig) {
    if (json == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, json);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    return m ? (*env)->CallObjectMethod(env, json, m) : NULL;
}

static jobject o_opt(JNIEnv *env, jobject json, const char *kind, const char *key) {
    char sig[96];
    snprintf(sig, sizeof sig, "(Ljava/lang/String;)L%s;", kind);
    jclass c = (*env)->FindClass(env, "org/json/JSONObject");
    const char *name = strcmp(kind, "java/lang/String") == 0 ? "optString"
            : strcmp(kind, "org/json/JSONArray") == 0 ? "optJSONArray"
            : strcmp(kind, "org/json/JSONObject") == 0 ? "optJSONObject" : "opt";
    if (strcmp(name, "opt") == 0) snprintf(sig, sizeof sig, "(Ljava/lang/String;)Ljava/lang/Object;");
    jstring k = (*env)->NewStringUTF(env, key);
    jobject r = (*env)->CallObjectMethod(env, json, (*env)->GetMethodID(env, c, name, sig), k);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static jint o_int(JNIEnv *env, jobject json, const char *key, jint def) {
    jclass c = (*env)->FindClass(env, "org/json/JSONObject");
    jstring k = (*env)->NewStringUTF(env, key);
    jint r = (*env)->CallIntMethod(env, json, (*env)->GetMethodID(env, c, "optInt", "(Ljava/lang/String;I)I"), k, def);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static jdouble o_double(JNIEnv *env, jobject json, const char *key, jdouble def) {
    jclass c = (*env)->FindClass(env, "org/json/JSONObject");
    jstring k = (*env)->NewStringUTF(env, key);
    jdouble r = (*env)->CallDoubleMethod(env, json, (*env)->GetMethodID(env, c, "optDouble", "(Ljava/lang/String;D)D"), k, def);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static jint a_len(JNIEnv *env, jobject arr) {
    if (arr == NULL) return 0;
    jclass c = (*env)->FindClass(env, "org/json/JSONArray");
    return (*env)->CallIntMethod(env, arr, (*env)->GetMethodID(env, c, "length", "()I"));
}

static jobject a_obj(JNIEnv *env, jobject arr, jint i) {
    jclass c = (*env)->FindClass(env, "org/json/JSONArray");
    return (*env)->CallObjectMethod(env, arr, (*env)->GetMethodID(env, c, "optJSONObject", "(I)Lorg/json/JSONObject;"), i);
}

static jstring a_str(JNIEnv *env, jobject arr, jint i) {
    jclass c = (*env)->FindClass(env, "org/json/JSONArray");
    return (jstring) (*env)->CallObjectMethod(env, arr, (*env)->GetMethodID(env, c, "optString", "(I)Ljava/lang/String;"), i);
}

static jboolean str_eq(JNIEnv *env, jstring a, jstring b) {
    if (a == NULL || b == NULL) return JNI_FALSE;
    jclass c = (*env)->FindClass(env, "java/lang/String");
    return (*env)->CallBooleanMethod(env, a, (*env)->GetMethodID(env, c, "equals", "(Ljava/lang/Object;)Z"), b);
}

static jboolean str_is(JNIEnv *env, jstring s, const char *c) {
    if (s == NULL) return JNI_FALSE;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    jboolean r = strcmp(u, c) == 0;
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

static jboolean array_has(JNIEnv *env, jobject arr, jstring value) {
    jint n = a_len(env, arr);
    for (jint i = 0; i < n; i++) {
        jstring s = a_str(env, arr, i);
        jboolean eq = str_eq(env, s, value);
        (*env)->DeleteLocalRef(env, s);
        if (eq) return JNI_TRUE;
    }
    return JNI_FALSE;
}

static jboolean list_has(JNIEnv *env, jobject list, jstring value) {
    jclass c = (*env)->FindClass(env, "java/util/List");
    return (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "contains", "(Ljava/lang/Object;)Z"), value);
}

static jboolean name_list_has(JNIEnv *env, jstring value, jstring key) {
    if (g_name_lists == NULL || value == NULL || key == NULL) return JNI_FALSE;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jobject arr = o_opt(env, g_name_lists, "org/json/JSONArray", k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return arr != NULL && array_has(env, arr, value);
}

/* Merges the name lists of one const pool config; keeps the highest version. */
static void load_pool(JNIEnv *env, jstring text) {
    jobject pool = json_object(env, text);
    if (pool == NULL) return;
    jlong v = o_int(env, pool, "version", -1);
    if (v > g_pool_version) g_pool_version = v;
    jobject lists = o_opt(env, pool, "org/json/JSONObject", "name_lists");
    if (lists == NULL) return;
    if (g_name_lists == NULL) {
        jclass c = (*env)->FindClass(env, "org/json/JSONObject");
        g_name_lists = (*env)->NewGlobalRef(env, (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V")));
    }
    jobject keys = opt_obj(env, lists, "keys", "()Ljava/util/Iterator;");
    jclass it = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID hasNext = (*env)->GetMethodID(env, it, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, it, "next", "()Ljava/lang/Object;");
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    jmethodID put = (*env)->GetMethodID(env, jo, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;");
    jmethodID optArr = (*env)->GetMethodID(env, jo, "optJSONArray", "(Ljava/lang/String;)Lorg/json/JSONArray;");
    jclass ja = (*env)->FindClass(env, "org/json/JSONArray");
    jmethodID jaPut = (*env)->GetMethodID(env, ja, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;");
    while ((*env)->CallBooleanMethod(env, keys, hasNext)) {
        jstring key = (jstring) (*env)->CallObjectMethod(env, keys, next);
        jobject values = (*env)->CallObjectMethod(env, lists, optArr, key);
        jobject merged = (*env)->CallObjectMethod(env, g_name_lists, optArr, key);
        if (merged == NULL) {
            (*env)->CallObjectMethod(env, g_name_lists, put, key, values);
        } else {
            jint n = a_len(env, values);
            for (jint i = 0; i < n; i++) (*env)->CallObjectMethod(env, merged, jaPut, a_str(env, values, i));
        }
        clear_exc(env);
    }
}

static void load_pools(JNIEnv *env, jobject configs) {
    if (configs == NULL) return;
    jclass c = (*env)->FindClass(env, "java/util/List");
    jint n = (*env)->CallIntMethod(env, configs, (*env)->GetMethodID(env, c, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;");
    for (jint i = 0; i < n; i++) load_pool(env, (jstring) (*env)->CallObjectMethod(env, configs, get, i));
}

static void set_global(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

static jboolean load_strategy(JNIEnv *env, jstring text) {
    jobject config = json_object(env, text);
    if (config == NULL) return JNI_FALSE;
    set_global(env, &g_strategies, o_opt(env, config, "org/json/JSONArray", "strategies"));
    g_version = o_int(env, config, "version", 0);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeActivate(JNIEnv *env, jobject thiz,
        jobject provider, jstring strategy, jobject baseConfigs, jobject allowList, jobject ignoreList,
        jboolean enableLog, jlong capacity, jint tc) {
    long long start = now_us();
    if (!load_strategy(env, strategy)) return NULL;
    long long parsed = now_us();
    set_global(env, &g_name_lists, NULL);
    g_pool_version = -1;
    load_pools(env, baseConfigs);
    set_global(env, &g_allow, allowList);
    set_global(env, &g_block, ignoreList);
    g_activated = JNI_TRUE;

    jclass c = (*env)->FindClass(env, "com/bytedance/pns/engine/InitStatistics");
    jobject stats = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetIntField(env, stats, (*env)->GetFieldID(env, c, "version", "I"), g_version);
    (*env)->SetLongField(env, stats, (*env)->GetFieldID(env, c, "parseStrategyListCost", "J"), parsed - start);
    (*env)->SetLongField(env, stats, (*env)->GetFieldID(env, c, "parseConstPoolCost", "J"), now_us() - parsed);
    (*env)->SetLongField(env, stats, (*env)->GetFieldID(env, c, "totalCost", "J"), now_us() - start);
    return stats;
}

JNIEXPORT void JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeUpdateConfig(JNIEnv *env, jobject thiz, jstring config) {
    if (g_activated) load_strategy(env, config);
}

JNIEXPORT void JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeLoadConstPoolExtra(JNIEnv *env, jobject thiz, jobject configs) {
    load_pools(env, configs);
}

JNIEXPORT jboolean JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeIsActivated(JNIEnv *env, jobject thiz) {
    return g_activated;
}

JNIEXPORT jint JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeGetStrategyVersion(JNIEnv *env, jobject thiz) {
    return g_version;
}

JNIEXPORT jlong JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeGetConstPoolVersion(JNIEnv *env, jobject thiz) {
    return g_pool_version;
}

JNIEXPORT void JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeDestroy(JNIEnv *env, jobject thiz) {
    set_global(env, &g_strategies, NULL);
    set_global(env, &g_name_lists, NULL);
    set_global(env, &g_allow, NULL);
    set_global(env, &g_block, NULL);
    g_version = -1;
    g_pool_version = -1;
    g_activated = JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeIsInNameList(JNIEnv *env, jobject thiz,
        jstring value, jstring key, jboolean ensure) {
    jclass b = (*env)->FindClass(env, "java/lang/Boolean");
    jboolean has = name_list_has(env, value, key);
    return (*env)->CallStaticObjectMethod(env, b, (*env)->GetStaticMethodID(env, b, "valueOf", "(Z)Ljava/lang/Boolean;"), has);
}

static jstring param(JNIEnv *env, jobject provider, jstring key) {
    if (provider == NULL) return NULL;
    jclass pc = (*env)->FindClass(env, "com/bytedance/pns/engine/ParamProvider");
    jobject v = (*env)->CallObjectMethod(env, provider, (*env)->GetMethodID(env, pc, "get", "(Ljava/lang/String;)Ljava/lang/Object;"), key);
    if (clear_exc(env) || v == NULL) return NULL;
    jclass s = (*env)->FindClass(env, "java/lang/String");
    return (jstring) (*env)->CallStaticObjectMethod(env, s, (*env)->GetStaticMethodID(env, s, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), v);
}

/* Whether every condition holds; the values read are put into `seen` (key -> value). */
static jboolean conditions_hold(JNIEnv *env, jobject conditions, jobject provider, jobject seen, jlong *nodes) {
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    jmethodID put = (*env)->GetMethodID(env, jo, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;");
    jint n = a_len(env, conditions);
    for (jint i = 0; i < n; i++) {
        jobject cond = a_obj(env, conditions, i);
        if (cond == NULL) return JNI_FALSE;
        (*nodes)++;
        jstring key = (jstring) o_opt(env, cond, "java/lang/String", "key");
        jstring op = (jstring) o_opt(env, cond, "java/lang/String", "op");
        jstring value = param(env, provider, key);
        if (value != NULL) (*env)->CallObjectMethod(env, seen, put, key, value);
        jboolean ok;
        if (str_is(env, op, "exists")) {
            ok = value != NULL;
        } else if (str_is(env, op, "in")) {
            ok = value != NULL && array_has(env, o_opt(env, cond, "org/json/JSONArray", "value"), value);
        } else if (str_is(env, op, "in_name_list")) {
            ok = name_list_has(env, value, (jstring) o_opt(env, cond, "java/lang/String", "value"));
        } else if (str_is(env, op, "!=")) {
            ok = !str_eq(env, value, (jstring) o_opt(env, cond, "java/lang/String", "value"));
        } else {
            ok = str_eq(env, value, (jstring) o_opt(env, cond, "java/lang/String", "value"));
        }
        if (!ok) return JNI_FALSE;
    }
    return JNI_TRUE;
}

static jobject new_list(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), item);
}

static void set_str(JNIEnv *env, jobject target, const char *setter, jstring value) {
    jclass c = (*env)->GetObjectClass(env, target);
    (*env)->CallVoidMethod(env, target, (*env)->GetMethodID(env, c, setter, "(Ljava/lang/String;)V"), value);
}

static jobject build_actions(JNIEnv *env, jobject actions, jstring computed) {
    jclass ac = (*env)->FindClass(env, "com/bytedance/pns/engine/Action");
    jmethodID init = (*env)->GetMethodID(env, ac, "<init>", "()V");
    jobject list = new_list(env);
    jint n = a_len(env, actions);
    for (jint i = 0; i < n; i++) {
        jobject def = a_obj(env, actions, i);
        if (def == NULL) continue;
        jobject action = (*env)->NewObject(env, ac, init);
        set_str(env, action, "setName", (jstring) o_opt(env, def, "java/lang/String", "name"));
        set_str(env, action, "setActionId", (jstring) o_opt(env, def, "java/lang/String", "id"));
        set_str(env, action, "setComputeResult", computed);
        jobject params = o_opt(env, def, "org/json/JSONObject", "params");
        if (params != NULL) set_str(env, action, "setConfigFixedParam", (jstring) opt_obj(env, params, "toString", "()Ljava/lang/String;"));
        list_add(env, list, action);
    }
    return list;
}

JNIEXPORT jobject JNICALL Java_com_bytedance_pns_engine_RuleEngineService_nativeValidate(JNIEnv *env, jobject thiz,
        jstring id, jstring biz, jobject provider, jobject callback) {
    if (!g_activated || g_strategies == NULL) return NULL;
    long long start = now_us();
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    jmethodID joInit = (*env)->GetMethodID(env, jo, "<init>", "()V");
    jclass rc = (*env)->FindClass(env, "com/bytedance/pns/engine/StrategyResult");
    jmethodID rcInit = (*env)->GetMethodID(env, rc, "<init>", "()V");
    jclass lc = (*env)->FindClass(env, "java/lang/Long");
    jmethodID longOf = (*env)->GetStaticMethodID(env, lc, "valueOf", "(J)Ljava/lang/Long;");
    jclass dc = (*env)->FindClass(env, "java/lang/Double");
    jmethodID doubleOf = (*env)->GetStaticMethodID(env, dc, "valueOf", "(D)Ljava/lang/Double;");

    jobject results = new_list(env);
    jstring hitIds = NULL;
    jint n = a_len(env, g_strategies);
    long long selected = now_us();
    for (jint i = 0; i < n; i++) {
        jobject s = a_obj(env, g_strategies, i);
        if (s == NULL) continue;
        jstring name = (jstring) o_opt(env, s, "java/lang/String", "name");
        if (g_allow != NULL && !list_has(env, g_allow, name)) continue;
        if (g_block != NULL && list_has(env, g_block, name)) continue;
        if (!str_eq(env, (jstring) o_opt(env, s, "java/lang/String", "trigger"), id)) continue;
        jstring sbiz = (jstring) o_opt(env, s, "java/lang/String", "biz");
        if (!str_is(env, sbiz, "") && !str_eq(env, sbiz, biz)) continue;
        jobject seen = (*env)->NewObject(env, jo, joInit);
        jlong nodes = 0;
        jobject result = (*env)->NewObject(env, rc, rcInit);
        jstring sid = (jstring) o_opt(env, s, "java/lang/String", "id");
        set_str(env, result, "setStrategyId", sid);
        set_str(env, result, "setStrategyName", name);
        (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, rc, "setSampleRate", "(Ljava/lang/Double;)V"),
                (*env)->CallStaticObjectMethod(env, dc, doubleOf, o_double(env, s, "sample_rate", 1.0)));
        jboolean hit = conditions_hold(env, o_opt(env, s, "org/json/JSONArray", "conditions"), provider, seen, &nodes);
        (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, rc, "setExecuteNodeCount", "(Ljava/lang/Long;)V"),
                (*env)->CallStaticObjectMethod(env, lc, longOf, nodes));
        if (hit) {
            jstring computed = (jstring) opt_obj(env, seen, "toString", "()Ljava/lang/String;");
            (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, rc, "setActions", "(Ljava/util/List;)V"),
                    build_actions(env, o_opt(env, s, "org/json/JSONArray", "actions"), computed));
            if (hitIds == NULL) hitIds = sid;
        }
        list_add(env, results, result);
        clear_exc(env);
    }

    jclass sc = (*env)->FindClass(env, "com/bytedance/pns/engine/DecisionStatistics");
    jobject stats = (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "()V"));
    (*env)->SetObjectField(env, stats, (*env)->GetFieldID(env, sc, "strategyListId", "Ljava/lang/String;"), hitIds);
    (*env)->SetObjectField(env, stats, (*env)->GetFieldID(env, sc, "triggerId", "Ljava/lang/String;"), id);
    (*env)->SetIntField(env, stats, (*env)->GetFieldID(env, sc, "version", "I"), g_version);
    (*env)->SetLongField(env, stats, (*env)->GetFieldID(env, sc, "strategySelectCostTime", "J"), selected - start);
    (*env)->SetLongField(env, stats, (*env)->GetFieldID(env, sc, "strategyExecuteCostTime", "J"), now_us() - selected);
    (*env)->SetLongField(env, stats, (*env)->GetFieldID(env, sc, "totalCostTime", "J"), now_us() - start);

    jclass ec = (*env)->FindClass(env, "com/bytedance/pns/engine/ExecuteResult");
    jobject out = (*env)->NewObject(env, ec, (*env)->GetMethodID(env, ec, "<init>", "()V"));
    set_str(env, out, "setTriggerId", id);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ec, "setStatistics", "(Lcom/bytedance/pns/engine/DecisionStatistics;)V"), stats);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ec, "setResults", "(Ljava/util/List;)V"), results);
    return out;
}
