/*
 * Stands in for libCepEngine, the native complex-event-processing engine behind
 * com.bytedance.pitaya.cep_engine.CepEngineManager. A rule is an ordered sequence of event names
 * that must occur within a time window:
 *
 *   {"sequence": ["open", "click", "pay"], "within_ms": 60000, "filter": "isValid"}
 *
 * registerRules takes {"ruleName": rule, ...}. Each event sent to a rule advances it when the
 * event is the next name of the sequence (and the rule's optional filter function, a registered
 * CepFunction called with [eventName, event], returns true); an event outside the window restarts
 * the rule. When the sequence is complete the result carries the matched events
 * ([{"name", "timestamp", "event"}]) and the rule's registered CepCallback is called with it.
 * The JSON is handled through org.json on the Java side.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_RULES 128
#define MAX_HOOKS 128

typedef struct {
    char *biz;
    char *name;
    jobject sequence;   /* JSONArray of event names */
    jlong within_ms;
    char *filter;
    jint progress;
    jlong first_ts;
    jobject matched;    /* JSONArray */
} Rule;

typedef struct {
    char *biz;
    char *name;
    jobject target;     /* CepCallback or CepFunction */
} Hook;

static Rule rules[MAX_RULES];
static Hook callbacks[MAX_HOOKS];
static Hook functions[MAX_HOOKS];
static jobject host_config;

static char *dup_str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jboolean same(const char *a, const char *b) {
    return a != NULL && b != NULL && strcmp(a, b) == 0;
}

static jobject new_json(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jobject result(JNIEnv *env, jboolean ok, const char *biz, const char *rule, const char *error, jobject seq) {
    jclass c = (*env)->FindClass(env, "com/bytedance/pitaya/cep_engine/CepResult");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>",
            "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lorg/json/JSONArray;)V");
    return (*env)->NewObject(env, c, init, ok, (*env)->NewStringUTF(env, biz), (*env)->NewStringUTF(env, rule),
            (*env)->NewStringUTF(env, error), (*env)->NewStringUTF(env, ""), seq);
}

static void reset(JNIEnv *env, Rule *r) {
    r->progress = 0;
    r->first_ts = 0;
    if (r->matched) (*env)->DeleteGlobalRef(env, r->matched);
    r->matched = (*env)->NewGlobalRef(env, new_json(env, "org/json/JSONArray"));
}

static void drop_rule(JNIEnv *env, Rule *r) {
    free(r->biz);
    free(r->name);
    free(r->filter);
    if (r->sequence) (*env)->DeleteGlobalRef(env, r->sequence);
    if (r->matched) (*env)->DeleteGlobalRef(env, r->matched);
    memset(r, 0, sizeof *r);
}

static Rule *find_rule(const char *biz, const char *name) {
    for (int i = 0; i < MAX_RULES; i++) {
        if (same(rules[i].biz, biz) && same(rules[i].name, name)) return &rules[i];
    }
    return NULL;
}

static Hook *find_hook(Hook *hooks, const char *biz, const char *name) {
    for (int i = 0; i < MAX_HOOKS; i++) {
        if (same(hooks[i].biz, biz) && same(hooks[i].name, name)) return &hooks[i];
    }
    return NULL;
}

static void set_hook(JNIEnv *env, Hook *hooks, jstring biz, jstring name, jobject target) {
    char *b = dup_str(env, biz), *n = dup_str(env, name);
    Hook *h = find_hook(hooks, b, n);
    for (int i = 0; h == NULL && i < MAX_HOOKS; i++) {
        if (hooks[i].biz == NULL) h = &hooks[i];
    }
    if (h == NULL) {
        free(b);
        free(n);
        return;
    }
    if (h->target) {
        (*env)->DeleteGlobalRef(env, h->target);
        free(h->biz);
        free(h->name);
    }
    h->biz = b;
    h->name = n;
    h->target = target ? (*env)->NewGlobalRef(env, target) : NULL;
    if (target == NULL) {
        free(h->biz);
        free(h->name);
        memset(h, 0, sizeof *h);
    }
}

/* Parses one rule; returns an error message or NULL. */
static const char *put_rule(JNIEnv *env, const char *biz, const char *name, jobject content) {
    if (content == NULL) return "rule content is null";
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    jobject seq = (*env)->CallObjectMethod(env, content, (*env)->GetMethodID(env, jo, "optJSONArray",
            "(Ljava/lang/String;)Lorg/json/JSONArray;"), (*env)->NewStringUTF(env, "sequence"));
    jclass ja = (*env)->FindClass(env, "org/json/JSONArray");
    if (seq == NULL || (*env)->CallIntMethod(env, seq, (*env)->GetMethodID(env, ja, "length", "()I")) == 0) {
        return "rule has no sequence";
    }
    Rule *r = find_rule(biz, name);
    for (int i = 0; r == NULL && i < MAX_RULES; i++) {
        if (rules[i].biz == NULL) r = &rules[i];
    }
    if (r == NULL) return "too many rules";
    drop_rule(env, r);
    r->biz = strdup(biz);
    r->name = strdup(name);
    r->sequence = (*env)->NewGlobalRef(env, seq);
    r->within_ms = (*env)->CallLongMethod(env, content, (*env)->GetMethodID(env, jo, "optLong", "(Ljava/lang/String;J)J"),
            (*env)->NewStringUTF(env, "within_ms"), (jlong) 0);
    jstring filter = (jstring) (*env)->CallObjectMethod(env, content, (*env)->GetMethodID(env, jo, "optString",
            "(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "filter"));
    r->filter = dup_str(env, filter);
    reset(env, r);
    return NULL;
}

static jboolean filter_accepts(JNIEnv *env, Rule *r, jstring eventName, jobject event) {
    if (r->filter[0] == 0) return JNI_TRUE;
    Hook *f = find_hook(functions, r->biz, r->filter);
    if (f == NULL) return JNI_FALSE;
    jobject args = new_json(env, "org/json/JSONArray");
    jclass ja = (*env)->FindClass(env, "org/json/JSONArray");
    jmethodID put = (*env)->GetMethodID(env, ja, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;");
    (*env)->CallObjectMethod(env, args, put, eventName);
    (*env)->CallObjectMethod(env, args, put, event);
    jclass fc = (*env)->FindClass(env, "com/bytedance/pitaya/cep_engine/port/CepFunction");
    jobject out = (*env)->CallObjectMethod(env, f->target, (*env)->GetMethodID(env, fc, "call", "(Lorg/json/JSONArray;)Ljava/lang/Object;"), args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jclass bc = (*env)->FindClass(env, "java/lang/Boolean");
    return out != NULL && (*env)->IsInstanceOf(env, out, bc)
            && (*env)->CallBooleanMethod(env, out, (*env)->GetMethodID(env, bc, "booleanValue", "()Z"));
}

static jobject process(JNIEnv *env, jstring jbiz, jstring jrule, jstring eventName, jobject event, jlong ts) {
    char *biz = dup_str(env, jbiz), *name = dup_str(env, jrule);
    Rule *r = find_rule(biz, name);
    jobject out;
    if (r == NULL) {
        out = result(env, JNI_FALSE, biz, name, "rule is not registered", NULL);
    } else {
        jclass ja = (*env)->FindClass(env, "org/json/JSONArray");
        jint len = (*env)->CallIntMethod(env, r->sequence, (*env)->GetMethodID(env, ja, "length", "()I"));
        if (r->progress > 0 && r->within_ms > 0 && ts - r->first_ts > r->within_ms) reset(env, r);
        jstring expected = (jstring) (*env)->CallObjectMethod(env, r->sequence,
                (*env)->GetMethodID(env, ja, "optString", "(I)Ljava/lang/String;"), r->progress);
        jclass sc = (*env)->FindClass(env, "java/lang/String");
        jboolean next = (*env)->CallBooleanMethod(env, expected, (*env)->GetMethodID(env, sc, "equals", "(Ljava/lang/Object;)Z"), eventName);
        jobject done = NULL;
        if (next && filter_accepts(env, r, eventName, event)) {
            jobject item = new_json(env, "org/json/JSONObject");
            jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
            jmethodID put = (*env)->GetMethodID(env, jo, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;");
            jmethodID putLong = (*env)->GetMethodID(env, jo, "put", "(Ljava/lang/String;J)Lorg/json/JSONObject;");
            (*env)->CallObjectMethod(env, item, put, (*env)->NewStringUTF(env, "name"), eventName);
            (*env)->CallObjectMethod(env, item, putLong, (*env)->NewStringUTF(env, "timestamp"), ts);
            (*env)->CallObjectMethod(env, item, put, (*env)->NewStringUTF(env, "event"), event);
            (*env)->CallObjectMethod(env, r->matched, (*env)->GetMethodID(env, ja, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;"), item);
            if (r->progress == 0) r->first_ts = ts;
            if (++r->progress == len) {
                done = (*env)->NewLocalRef(env, r->matched);
                reset(env, r);
            }
        }
        out = result(env, JNI_TRUE, biz, name, "", done);
        if (done != NULL) {
            Hook *cb = find_hook(callbacks, biz, name);
            if (cb != NULL) {
                jclass cc = (*env)->FindClass(env, "com/bytedance/pitaya/cep_engine/port/CepCallback");
                (*env)->CallVoidMethod(env, cb->target, (*env)->GetMethodID(env, cc, "onCallback",
                        "(Lcom/bytedance/pitaya/cep_engine/CepResult;)V"), out);
                if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            }
        }
    }
    free(biz);
    free(name);
    return out;
}

#define CEP(name) Java_com_bytedance_pitaya_cep_1engine_CepEngineManager_##name

JNIEXPORT void JNICALL CEP(nativeConfigEngine)(JNIEnv *env, jclass cls, jobject config) {
    if (host_config) (*env)->DeleteGlobalRef(env, host_config);
    host_config = config ? (*env)->NewGlobalRef(env, config) : NULL;
}

JNIEXPORT jobject JNICALL CEP(nativeRegisterRules)(JNIEnv *env, jclass cls, jstring jbiz, jobject content, jobject options) {
    char *biz = dup_str(env, jbiz);
    jclass jo = (*env)->FindClass(env, "org/json/JSONObject");
    jobject keys = (*env)->CallObjectMethod(env, content, (*env)->GetMethodID(env, jo, "keys", "()Ljava/util/Iterator;"));
    jclass it = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID hasNext = (*env)->GetMethodID(env, it, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, it, "next", "()Ljava/lang/Object;");
    jmethodID optObj = (*env)->GetMethodID(env, jo, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;");
    const char *error = NULL;
    while (error == NULL && (*env)->CallBooleanMethod(env, keys, hasNext)) {
        jstring key = (jstring) (*env)->CallObjectMethod(env, keys, next);
        char *name = dup_str(env, key);
        error = put_rule(env, biz, name, (*env)->CallObjectMethod(env, content, optObj, key));
        free(name);
    }
    jobject out = result(env, error == NULL, biz, "", error ? error : "", NULL);
    free(biz);
    return out;
}

JNIEXPORT jobject JNICALL CEP(nativeRegisterRule)(JNIEnv *env, jclass cls, jstring jbiz, jstring jrule, jobject content, jobject options) {
    char *biz = dup_str(env, jbiz), *name = dup_str(env, jrule);
    const char *error = put_rule(env, biz, name, content);
    jobject out = result(env, error == NULL, biz, name, error ? error : "", NULL);
    free(biz);
    free(name);
    return out;
}

JNIEXPORT void JNICALL CEP(nativeUnregisterRule)(JNIEnv *env, jclass cls, jstring jbiz, jstring jrule) {
    char *biz = dup_str(env, jbiz), *name = dup_str(env, jrule);
    Rule *r = find_rule(biz, name);
    if (r) drop_rule(env, r);
    free(biz);
    free(name);
}

JNIEXPORT jobject JNICALL CEP(nativeProcessEvent)(JNIEnv *env, jclass cls, jstring biz, jstring rule, jstring eventName, jobject event, jlong ts) {
    return process(env, biz, rule, eventName, event, ts);
}

JNIEXPORT void JNICALL CEP(nativeOnEvent)(JNIEnv *env, jclass cls, jstring biz, jstring rule, jstring eventName, jobject event, jlong ts) {
    process(env, biz, rule, eventName, event, ts);
}

JNIEXPORT void JNICALL CEP(nativeRegisterCallback)(JNIEnv *env, jclass cls, jstring biz, jstring rule, jobject callback) {
    set_hook(env, callbacks, biz, rule, callback);
}

JNIEXPORT void JNICALL CEP(nativeUnregisterCallback)(JNIEnv *env, jclass cls, jstring biz, jstring rule) {
    set_hook(env, callbacks, biz, rule, NULL);
}

JNIEXPORT void JNICALL CEP(nativeRegisterFunction)(JNIEnv *env, jclass cls, jstring biz, jstring name, jobject function) {
    set_hook(env, functions, biz, name, function);
}

JNIEXPORT void JNICALL CEP(nativeUnregisterFunction)(JNIEnv *env, jclass cls, jstring biz, jstring name) {
    set_hook(env, functions, biz, name, NULL);
}
