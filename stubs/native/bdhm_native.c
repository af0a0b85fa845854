/*
 * Stands in for libbdhm_native, the native property store of hybrid-monitor tracing (version 2
 * manifests; com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNative). It keeps the
 * property groups ("contexts": serialized values by key, parent links, alive/static/leaf flags)
 * and, when a leaf group dies, sends the values of the group and its ancestors (nearest wins) to
 * the client as one event, "bd_hybrid_monitor_tracing_<manifest name>". update() drops dead,
 * non-static groups that no group links to. The state is kept in org.json objects on the Java side:
 *   {"REPOSITORY": {"symbols_used": [...]}, "CONTEXTS": {id: {"props": {}, "parents": [],
 *    "alive": true, "static": false, "leaf": false, "life_ms": 600000}}, "MANIFEST": "..."}
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jobject state;   /* JSONObject, the snapshot */
    jobject client;  /* SparkTracingNativeClient */
} Store;

static jboolean log_enabled;

static jmethodID method(JNIEnv *env, const char *cls, const char *name, const char *sig) {
    return (*env)->GetMethodID(env, (*env)->FindClass(env, cls), name, sig);
}

static jobject new_obj(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jobject opt(JNIEnv *env, jobject json, const char *sig_kind, const char *name, jstring key) {
    char sig[96];
    snprintf(sig, sizeof sig, "(Ljava/lang/String;)%s", sig_kind);
    return (*env)->CallObjectMethod(env, json, method(env, "org/json/JSONObject", name, sig), key);
}

static jobject opt_c(JNIEnv *env, jobject json, const char *sig_kind, const char *name, const char *key) {
    jstring k = (*env)->NewStringUTF(env, key);
    jobject r = opt(env, json, sig_kind, name, k);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static void put(JNIEnv *env, jobject json, jstring key, jobject value) {
    (*env)->CallObjectMethod(env, json, method(env, "org/json/JSONObject", "put",
            "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;"), key, value);
}

static void put_c(JNIEnv *env, jobject json, const char *key, jobject value) {
    jstring k = (*env)->NewStringUTF(env, key);
    put(env, json, k, value);
    (*env)->DeleteLocalRef(env, k);
}

static void put_bool(JNIEnv *env, jobject json, const char *key, jboolean value) {
    (*env)->CallObjectMethod(env, json, method(env, "org/json/JSONObject", "put", "(Ljava/lang/String;Z)Lorg/json/JSONObject;"),
            (*env)->NewStringUTF(env, key), value);
}

static jboolean get_bool(JNIEnv *env, jobject json, const char *key) {
    return (*env)->CallBooleanMethod(env, json, method(env, "org/json/JSONObject", "optBoolean", "(Ljava/lang/String;)Z"),
            (*env)->NewStringUTF(env, key));
}

static jint arr_len(JNIEnv *env, jobject arr) {
    return arr == NULL ? 0 : (*env)->CallIntMethod(env, arr, method(env, "org/json/JSONArray", "length", "()I"));
}

static jstring arr_str(JNIEnv *env, jobject arr, jint i) {
    return (jstring) (*env)->CallObjectMethod(env, arr, method(env, "org/json/JSONArray", "optString", "(I)Ljava/lang/String;"), i);
}

static jboolean str_eq(JNIEnv *env, jstring a, jstring b) {
    return a != NULL && b != NULL
            && (*env)->CallBooleanMethod(env, a, method(env, "java/lang/String", "equals", "(Ljava/lang/Object;)Z"), b);
}

static jobject contexts(JNIEnv *env, Store *s) {
    return opt_c(env, s->state, "Lorg/json/JSONObject;", "optJSONObject", "CONTEXTS");
}

static jobject context(JNIEnv *env, Store *s, jstring id) {
    return id == NULL ? NULL : opt(env, contexts(env, s), "Lorg/json/JSONObject;", "optJSONObject", id);
}

static jobject iterator_of(JNIEnv *env, jobject json) {
    return (*env)->CallObjectMethod(env, json, method(env, "org/json/JSONObject", "keys", "()Ljava/util/Iterator;"));
}

static jboolean has_next(JNIEnv *env, jobject it) {
    return (*env)->CallBooleanMethod(env, it, method(env, "java/util/Iterator", "hasNext", "()Z"));
}

static jstring next_key(JNIEnv *env, jobject it) {
    return (jstring) (*env)->CallObjectMethod(env, it, method(env, "java/util/Iterator", "next", "()Ljava/lang/Object;"));
}

/* Copies the values of id and its ancestors into out; values already in out are kept. */
static void collect(JNIEnv *env, Store *s, jstring id, jobject out, int depth) {
    jobject ctx = context(env, s, id);
    if (ctx == NULL || depth > 16) return;
    jobject props = opt_c(env, ctx, "Lorg/json/JSONObject;", "optJSONObject", "props");
    jobject it = iterator_of(env, props);
    jmethodID has = method(env, "org/json/JSONObject", "has", "(Ljava/lang/String;)Z");
    while (has_next(env, it)) {
        jstring k = next_key(env, it);
        if (!(*env)->CallBooleanMethod(env, out, has, k)) {
            put(env, out, k, opt(env, props, "Ljava/lang/Object;", "opt", k));
        }
        (*env)->DeleteLocalRef(env, k);
    }
    jobject parents = opt_c(env, ctx, "Lorg/json/JSONArray;", "optJSONArray", "parents");
    for (jint i = 0; i < arr_len(env, parents); i++) collect(env, s, arr_str(env, parents, i), out, depth + 1);
}

/* The serialized "tag;value" strings of the SDK, as plain JSON values. */
static jobject plain(JNIEnv *env, jobject serialized) {
    jobject out = new_obj(env, "org/json/JSONObject");
    jobject it = iterator_of(env, serialized);
    while (has_next(env, it)) {
        jstring k = next_key(env, it);
        jstring v = (jstring) opt(env, serialized, "Ljava/lang/String;", "optString", k);
        const char *c = (*env)->GetStringUTFChars(env, v, NULL);
        const char *sep = strchr(c, ';');
        jobject value = NULL;
        if (sep != NULL) {
            jstring rest = (*env)->NewStringUTF(env, sep + 1);
            if (strncmp(c, "__st_number;", 12) == 0) {
                jclass d = (*env)->FindClass(env, "java/lang/Double");
                value = (*env)->CallStaticObjectMethod(env, d, (*env)->GetStaticMethodID(env, d, "valueOf", "(Ljava/lang/String;)Ljava/lang/Double;"), rest);
            } else if (strncmp(c, "__st_bool;", 10) == 0) {
                jclass b = (*env)->FindClass(env, "java/lang/Boolean");
                value = (*env)->CallStaticObjectMethod(env, b, (*env)->GetStaticMethodID(env, b, "valueOf", "(Ljava/lang/String;)Ljava/lang/Boolean;"), rest);
            } else {
                value = rest;
            }
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
                value = rest;
            }
        }
        (*env)->ReleaseStringUTFChars(env, v, c);
        if (value != NULL) put(env, out, k, value);
    }
    return out;
}

static jstring to_string(JNIEnv *env, jobject json) {
    return (jstring) (*env)->CallObjectMethod(env, json, method(env, "java/lang/Object", "toString", "()Ljava/lang/String;"));
}

static jobject boxed_bool(JNIEnv *env, jboolean v) {
    jclass b = (*env)->FindClass(env, "java/lang/Boolean");
    return (*env)->CallStaticObjectMethod(env, b, (*env)->GetStaticMethodID(env, b, "valueOf", "(Z)Ljava/lang/Boolean;"), v);
}

#define ST(name) Java_com_bytedance_android_monitorV2_spark_1tracing_gen_SparkTracingNative_##name

JNIEXPORT void JNICALL ST(initLogger)(JNIEnv *env, jclass cls, jboolean enable) {
    log_enabled = enable;
}

JNIEXPORT jlong JNICALL ST(init)(JNIEnv *env, jclass cls, jobject config, jobject client) {
    Store *s = calloc(1, sizeof(Store));
    jobject state = new_obj(env, "org/json/JSONObject");
    jobject repo = new_obj(env, "org/json/JSONObject");
    jclass ja = (*env)->FindClass(env, "org/json/JSONArray");
    jstring used = (jstring) (*env)->CallObjectMethod(env, config, method(env,
            "com/bytedance/android/monitorV2/spark_tracing/gen/SparkTracingNativeConfig", "getReferencesUsed", "()Ljava/lang/String;"));
    jobject symbols = (*env)->NewObject(env, ja, (*env)->GetMethodID(env, ja, "<init>", "(Ljava/lang/String;)V"), used);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        symbols = new_obj(env, "org/json/JSONArray");
    }
    put_c(env, repo, "symbols_used", symbols);
    put_c(env, state, "REPOSITORY", repo);
    put_c(env, state, "CONTEXTS", new_obj(env, "org/json/JSONObject"));
    put_c(env, state, "MANIFEST", (*env)->CallObjectMethod(env, config, method(env,
            "com/bytedance/android/monitorV2/spark_tracing/gen/SparkTracingNativeConfig", "getManifestSrc", "()Ljava/lang/String;")));
    s->state = (*env)->NewGlobalRef(env, state);
    s->client = (*env)->NewGlobalRef(env, client);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jstring JNICALL ST(do_1snapshot)(JNIEnv *env, jclass cls, jlong self) {
    return to_string(env, ((Store *) (intptr_t) self)->state);
}

JNIEXPORT jobject JNICALL ST(do_1setManifest)(JNIEnv *env, jclass cls, jlong self, jstring src) {
    put_c(env, ((Store *) (intptr_t) self)->state, "MANIFEST", src);
    return boxed_bool(env, JNI_TRUE);
}

JNIEXPORT jstring JNICALL ST(do_1getProperties)(JNIEnv *env, jclass cls, jlong self, jstring id) {
    jobject out = new_obj(env, "org/json/JSONObject");
    collect(env, (Store *) (intptr_t) self, id, out, 0);
    return to_string(env, out);
}

JNIEXPORT jstring JNICALL ST(do_1getProperty)(JNIEnv *env, jclass cls, jlong self, jstring id, jstring key, jboolean mixin) {
    Store *s = (Store *) (intptr_t) self;
    jobject values = new_obj(env, "org/json/JSONObject");
    if (mixin) {
        collect(env, s, id, values, 0);
    } else {
        jobject ctx = context(env, s, id);
        if (ctx != NULL) values = opt_c(env, ctx, "Lorg/json/JSONObject;", "optJSONObject", "props");
    }
    jobject v = opt(env, values, "Ljava/lang/Object;", "opt", key);
    return v == NULL ? NULL : to_string(env, v);
}

JNIEXPORT jobject JNICALL ST(do_1setProperty)(JNIEnv *env, jclass cls, jlong self, jstring id, jstring key, jstring value,
        jlong recordPolicy, jlong savePolicy) {
    jobject ctx = context(env, (Store *) (intptr_t) self, id);
    if (ctx == NULL) return boxed_bool(env, JNI_FALSE);
    put(env, opt_c(env, ctx, "Lorg/json/JSONObject;", "optJSONObject", "props"), key, value);
    return boxed_bool(env, JNI_TRUE);
}

JNIEXPORT jobject JNICALL ST(do_1setProperties)(JNIEnv *env, jclass cls, jlong self, jstring id, jstring values,
        jlong recordPolicy, jlong savePolicy) {
    jobject ctx = context(env, (Store *) (intptr_t) self, id);
    if (ctx == NULL) return boxed_bool(env, JNI_FALSE);
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    jobject in = (*env)->NewObject(env, jo, (*env)->GetMethodID(env, jo, "<init>", "(Ljava/lang/String;)V"), values);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return boxed_bool(env, JNI_FALSE);
    }
    jobject props = opt_c(env, ctx, "Lorg/json/JSONObject;", "optJSONObject", "props");
    jobject it = iterator_of(env, in);
    while (has_next(env, it)) {
        jstring k = next_key(env, it);
        put(env, props, k, opt(env, in, "Ljava/lang/Object;", "opt", k));
    }
    return boxed_bool(env, JNI_TRUE);
}

JNIEXPORT void JNICALL ST(do_1newContextProps)(JNIEnv *env, jclass cls, jlong self, jstring id, jlong life,
        jboolean isStatic, jboolean isLeaf) {
    Store *s = (Store *) (intptr_t) self;
    jobject ctx = context(env, s, id);
    if (ctx == NULL) {
        ctx = new_obj(env, "org/json/JSONObject");
        put_c(env, ctx, "props", new_obj(env, "org/json/JSONObject"));
        put_c(env, ctx, "parents", new_obj(env, "org/json/JSONArray"));
        put_bool(env, ctx, "alive", JNI_TRUE);
        put_bool(env, ctx, "static", isStatic);
        put(env, contexts(env, s), id, ctx);
    }
    put_bool(env, ctx, "leaf", isLeaf);
    (*env)->CallObjectMethod(env, ctx, method(env, "org/json/JSONObject", "put", "(Ljava/lang/String;J)Lorg/json/JSONObject;"),
            (*env)->NewStringUTF(env, "life_ms"), life);
}

JNIEXPORT jboolean JNICALL ST(do_1isContextPropsExists)(JNIEnv *env, jclass cls, jlong self, jstring id) {
    return context(env, (Store *) (intptr_t) self, id) != NULL;
}

JNIEXPORT void JNICALL ST(do_1setContextPropsAliveState)(JNIEnv *env, jclass cls, jlong self, jstring id, jboolean alive) {
    Store *s = (Store *) (intptr_t) self;
    jobject ctx = context(env, s, id);
    if (ctx == NULL) return;
    jboolean was = get_bool(env, ctx, "alive");
    put_bool(env, ctx, "alive", alive);
    if (!was || alive || !get_bool(env, ctx, "leaf")) return;
    jobject values = new_obj(env, "org/json/JSONObject");
    collect(env, s, id, values, 0);
    jobject manifest = NULL;
    jstring src = (jstring) opt_c(env, s->state, "Ljava/lang/String;", "optString", "MANIFEST");
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    manifest = (*env)->NewObject(env, jo, (*env)->GetMethodID(env, jo, "<init>", "(Ljava/lang/String;)V"), src);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        manifest = new_obj(env, "org/json/JSONObject");
    }
    jstring name = (jstring) opt_c(env, manifest, "Ljava/lang/String;", "optString", "name");
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char event[256];
    snprintf(event, sizeof event, "bd_hybrid_monitor_tracing%s%s", n[0] ? "_" : "", n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->CallVoidMethod(env, s->client, method(env, "com/bytedance/android/monitorV2/spark_tracing/gen/SparkTracingNativeClient",
            "onEvent", "(ILjava/lang/String;Ljava/lang/String;)V"), 0, (*env)->NewStringUTF(env, event), to_string(env, plain(env, values)));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

JNIEXPORT void JNICALL ST(do_1updateLink)(JNIEnv *env, jclass cls, jlong self, jstring id, jstring parent, jint op) {
    jobject ctx = context(env, (Store *) (intptr_t) self, id);
    if (ctx == NULL || parent == NULL) return;
    jobject parents = opt_c(env, ctx, "Lorg/json/JSONArray;", "optJSONArray", "parents");
    jint n = arr_len(env, parents);
    for (jint i = 0; i < n; i++) {
        if (str_eq(env, arr_str(env, parents, i), parent)) {
            if (op == 0) (*env)->CallObjectMethod(env, parents, method(env, "org/json/JSONArray", "remove", "(I)Ljava/lang/Object;"), i);
            return;
        }
    }
    if (op == 1) (*env)->CallObjectMethod(env, parents, method(env, "org/json/JSONArray", "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;"), parent);
}

/* The ids of the groups that link to id. */
static jobject children(JNIEnv *env, Store *s, jstring id) {
    jobject list = new_obj(env, "java/util/ArrayList");
    jobject all = contexts(env, s);
    jobject it = iterator_of(env, all);
    while (has_next(env, it)) {
        jstring k = next_key(env, it);
        jobject parents = opt_c(env, opt(env, all, "Lorg/json/JSONObject;", "optJSONObject", k), "Lorg/json/JSONArray;", "optJSONArray", "parents");
        for (jint i = 0; i < arr_len(env, parents); i++) {
            if (str_eq(env, arr_str(env, parents, i), id)) {
                (*env)->CallBooleanMethod(env, list, method(env, "java/util/ArrayList", "add", "(Ljava/lang/Object;)Z"), k);
                break;
            }
        }
    }
    return list;
}

JNIEXPORT jobjectArray JNICALL ST(do_1getChildIds)(JNIEnv *env, jclass cls, jlong self, jstring id) {
    jobject list = children(env, (Store *) (intptr_t) self, id);
    jint n = (*env)->CallIntMethod(env, list, method(env, "java/util/ArrayList", "size", "()I"));
    jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (jint i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, out, i, (*env)->CallObjectMethod(env, list, method(env, "java/util/ArrayList", "get", "(I)Ljava/lang/Object;"), i));
    }
    return out;
}

JNIEXPORT jstring JNICALL ST(do_1computeExpr)(JNIEnv *env, jclass cls, jlong self, jstring id, jstring expr) {
    return ST(do_1getProperty)(env, cls, self, id, expr, JNI_TRUE);
}

JNIEXPORT jstring JNICALL ST(do_1compute)(JNIEnv *env, jclass cls, jlong self, jstring value, jstring manifest) {
    return value;
}

JNIEXPORT void JNICALL ST(do_1update)(JNIEnv *env, jclass cls, jlong self) {
    Store *s = (Store *) (intptr_t) self;
    jobject all = contexts(env, s);
    jobject names = (*env)->CallObjectMethod(env, all, method(env, "org/json/JSONObject", "names", "()Lorg/json/JSONArray;"));
    for (jint i = 0; i < arr_len(env, names); i++) {
        jstring k = arr_str(env, names, i);
        jobject ctx = opt(env, all, "Lorg/json/JSONObject;", "optJSONObject", k);
        if (get_bool(env, ctx, "alive") || get_bool(env, ctx, "static")) continue;
        jobject kids = children(env, s, k);
        if ((*env)->CallIntMethod(env, kids, method(env, "java/util/ArrayList", "size", "()I")) == 0) {
            (*env)->CallObjectMethod(env, all, method(env, "org/json/JSONObject", "remove", "(Ljava/lang/String;)Ljava/lang/Object;"), k);
        }
    }
}

JNIEXPORT void JNICALL ST(do_1delete)(JNIEnv *env, jclass cls, jlong self) {
    Store *s = (Store *) (intptr_t) self;
    (*env)->DeleteGlobalRef(env, s->state);
    (*env)->DeleteGlobalRef(env, s->client);
    free(s);
}
