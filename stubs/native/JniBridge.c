/*
 * Stands in for libJniBridge, the native side of the Qt host program (not in this repository).
 * It answers NativeBridge.invokeNative(module, name, args) for the procedures the Java layer calls:
 *  - byteInfo.nativeLog / nativeLogWithParams: the host's log, written to android.util.Log;
 *  - ttnet.nativeHttpGet / nativeHttpPost: HTTP through the host's stack (standin_http.h),
 *    answered with the envelope {"status_code","message","data"}; the system property
 *    lvpro.http.proxy (http://host:port) sends every request through that proxy;
 *  - ttnet.nativeGetTncCookie / nativeGetTncDomainDefaultJson: the host's TNC cookie (none) and
 *    default TNC config (system property lvpro.tnc.default, else "");
 *  - ug.nativeNetworkRequest: method + path against the UG server named by the system property
 *    lvpro.ug.server, answered with the server's JSON object plus "ok";
 *  - ug.nativeLaunchLogParameter: {"native_event_count": UG events the host got so far};
 *  - ug.nativeRegisterSettingsUpdateCallback / Unregister: the host keeps the handle, fetches the
 *    app settings from the system property lvpro.settings.url and pushes them to
 *    SettingsManager.setSettingsFromCpp and AttributeAbilityBridge.onNativeSettingsUpdate;
 *  - every call (the log ones aside) is recorded as an INFO line "module.name arg|arg|..." under
 *    the tag "JniBridge", which is how the host's receivers (events, deep links, ids, picker and
 *    permission results, system events) see them here;
 *  - DeliveryManager.queryCallback, which the host registers: the answer to a library query,
 *    recorded as "delivery.queryCallback id|path".
 */
#include <jni.h>
#include <pthread.h>

#include "standin_http.h"

#define MAX_HANDLES 64

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static long g_ug_events = 0;
static jlong g_settings_handles[MAX_HANDLES];
static int g_settings_count = 0;

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* toString() of args[i] (NULL for a null argument or a missing index). */
static char *arg_str(JNIEnv *env, jobjectArray args, int i) {
    if (!args || i >= (*env)->GetArrayLength(env, args)) return NULL;
    jobject o = (*env)->GetObjectArrayElement(env, args, i);
    if (!o) return NULL;
    jclass objc = (*env)->FindClass(env, "java/lang/Object");
    jclass arrc = (*env)->FindClass(env, "[Ljava/lang/Object;");
    jstring s;
    if ((*env)->IsInstanceOf(env, o, arrc)) {
        /* Object[] arguments (e.g. picked rows) are shown with their elements. */
        jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
        jmethodID dts = (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;");
        s = (jstring) (*env)->CallStaticObjectMethod(env, arrays, dts, o);
        (*env)->DeleteLocalRef(env, arrays);
    } else {
        jmethodID ts = (*env)->GetMethodID(env, objc, "toString", "()Ljava/lang/String;");
        s = (jstring) (*env)->CallObjectMethod(env, o, ts);
    }
    char *r = dup_jstring(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, arrc);
    (*env)->DeleteLocalRef(env, objc);
    (*env)->DeleteLocalRef(env, o);
    return r;
}

static jlong arg_long(JNIEnv *env, jobjectArray args, int i) {
    jobject o = (*env)->GetObjectArrayElement(env, args, i);
    if (!o) return 0;
    jclass num = (*env)->FindClass(env, "java/lang/Number");
    jlong v = (*env)->CallLongMethod(env, o, (*env)->GetMethodID(env, num, "longValue", "()J"));
    (*env)->DeleteLocalRef(env, num);
    (*env)->DeleteLocalRef(env, o);
    return v;
}

static void jlog(JNIEnv *env, int priority, const char *tag, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID println = (*env)->GetStaticMethodID(env, log, "println", "(ILjava/lang/String;Ljava/lang/String;)I");
    jstring jtag = (*env)->NewStringUTF(env, tag ? tag : "");
    jstring jmsg = (*env)->NewStringUTF(env, msg ? msg : "");
    (*env)->CallStaticIntMethod(env, log, println, priority, jtag, jmsg);
    (*env)->DeleteLocalRef(env, jtag);
    (*env)->DeleteLocalRef(env, jmsg);
    (*env)->DeleteLocalRef(env, log);
}

static char *sysprop(JNIEnv *env, const char *key) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, jkey);
    char *r = dup_jstring(env, v);
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, sys);
    if (r && !*r) {
        free(r);
        r = NULL;
    }
    return r;
}

/* "Name: value\r\n" lines from a java.util.Map (may be null). */
static char *map_headers(JNIEnv *env, jobject map) {
    char *out = calloc(1, 1);
    size_t len = 0;
    if (!map) return out;
    jclass mapc = (*env)->FindClass(env, "java/util/Map");
    jclass setc = (*env)->FindClass(env, "java/util/Set");
    jclass itc = (*env)->FindClass(env, "java/util/Iterator");
    jclass entc = (*env)->FindClass(env, "java/util/Map$Entry");
    jobject set = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mapc, "entrySet", "()Ljava/util/Set;"));
    jobject it = (*env)->CallObjectMethod(env, set, (*env)->GetMethodID(env, setc, "iterator", "()Ljava/util/Iterator;"));
    jmethodID hasNext = (*env)->GetMethodID(env, itc, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
    jmethodID getKey = (*env)->GetMethodID(env, entc, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entc, "getValue", "()Ljava/lang/Object;");
    while ((*env)->CallBooleanMethod(env, it, hasNext)) {
        jobject e = (*env)->CallObjectMethod(env, it, next);
        jstring k = (jstring) (*env)->CallObjectMethod(env, e, getKey);
        jstring v = (jstring) (*env)->CallObjectMethod(env, e, getValue);
        char *ks = dup_jstring(env, k), *vs = dup_jstring(env, v);
        if (ks && vs) {
            out = json_append_raw(out, &len, ks);
            out = json_append_raw(out, &len, ": ");
            out = json_append_raw(out, &len, vs);
            out = json_append_raw(out, &len, "\r\n");
        }
        free(ks);
        free(vs);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
        (*env)->DeleteLocalRef(env, e);
    }
    (*env)->DeleteLocalRef(env, it);
    (*env)->DeleteLocalRef(env, set);
    return out;
}

/*
 * Reads the next member of a flat JSON object: the key, and the value (a string value unquoted,
 * any other value as its JSON text). Returns 0 at the end.
 */
static int json_next_member(const char **pp, char *key, size_t klen, char *val, size_t vlen) {
    const char *p = *pp;
    while (*p && *p != '"') {
        if (*p == '}') return 0;
        p++;
    }
    if (!*p) return 0;
    size_t k = 0;
    for (p++; *p && *p != '"'; p++) {
        if (*p == '\\' && p[1]) p++;
        if (k + 1 < klen) key[k++] = *p;
    }
    key[k] = 0;
    if (*p) p++;
    while (*p == ' ' || *p == ':') p++;
    size_t v = 0;
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++) {
            char c = *p;
            if (c == '\\' && p[1]) {
                c = *++p;
                if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
            }
            if (v + 1 < vlen) val[v++] = c;
        }
        if (*p) p++;
    } else {
        int depth = 0, instr = 0;
        for (; *p; p++) {
            if (instr) {
                if (*p == '\\' && p[1]) {
                    if (v + 1 < vlen) val[v++] = *p;
                    p++;
                } else if (*p == '"') {
                    instr = 0;
                }
            } else if (*p == '"') {
                instr = 1;
            } else if (*p == '{' || *p == '[') {
                depth++;
            } else if (*p == '}' || *p == ']') {
                if (depth == 0) break;
                depth--;
            } else if (*p == ',' && depth == 0) {
                break;
            }
            if (v + 1 < vlen) val[v++] = *p;
        }
        while (v > 0 && (val[v - 1] == ' ' || val[v - 1] == '\n')) v--;
    }
    val[v] = 0;
    *pp = p;
    return 1;
}

static char *url_encode_append(char *out, size_t *len, const char *s) {
    static const char hex[] = "0123456789ABCDEF";
    out = realloc(out, *len + strlen(s) * 3 + 1);
    char *p = out + *len;
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c)) {
            *p++ = (char) c;
        } else {
            *p++ = '%';
            *p++ = hex[c >> 4];
            *p++ = hex[c & 15];
        }
    }
    *p = 0;
    *len = (size_t) (p - out);
    return out;
}

static jstring envelope(JNIEnv *env, int status, const char *message, const char *data, size_t data_len) {
    char head[64];
    size_t len = 0;
    char *out = calloc(1, 1);
    snprintf(head, sizeof(head), "{\"status_code\":%d,\"message\":", status);
    out = json_append_raw(out, &len, head);
    out = json_append_string(out, &len, message, strlen(message));
    out = json_append_raw(out, &len, ",\"data\":");
    out = json_append_string(out, &len, data ? data : "", data ? data_len : 0);
    out = json_append_raw(out, &len, "}");
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

static jstring ttnet_http(JNIEnv *env, const char *method, jobjectArray args) {
    char *url = arg_str(env, args, 0);
    jbyteArray jbody = NULL;
    jobject jheaders;
    if (strcmp(method, "POST") == 0) {
        jbody = (jbyteArray) (*env)->GetObjectArrayElement(env, args, 1);
        jheaders = (*env)->GetObjectArrayElement(env, args, 2);
    } else {
        jheaders = (*env)->GetObjectArrayElement(env, args, 1);
    }
    char *headers = map_headers(env, jheaders);
    jsize blen = jbody ? (*env)->GetArrayLength(env, jbody) : 0;
    jbyte *body = jbody ? (*env)->GetByteArrayElements(env, jbody, NULL) : NULL;
    char *proxy = sysprop(env, "lvpro.http.proxy");
    int status = 0;
    char *resp = NULL, err[512];
    size_t resp_len = 0;
    jstring result;
    if (!url) {
        result = envelope(env, -1, "no url", NULL, 0);
    } else if (http_request(method, url, proxy, headers, body, (size_t) blen, &status, &resp, &resp_len, err, sizeof(err)) == 0) {
        result = envelope(env, status, status / 100 == 2 ? "success" : "http error", resp, resp_len);
    } else {
        result = envelope(env, -1, err, NULL, 0);
    }
    if (body) (*env)->ReleaseByteArrayElements(env, jbody, body, JNI_ABORT);
    char line[1024];
    snprintf(line, sizeof(line), "ttnet.%s %s -> %d", strcmp(method, "POST") == 0 ? "nativeHttpPost" : "nativeHttpGet",
             url ? url : "", status);
    jlog(env, 4, "JniBridge", line);
    free(resp);
    free(proxy);
    free(headers);
    free(url);
    return result;
}

static jstring ug_network_request(JNIEnv *env, jobjectArray args) {
    char *method = arg_str(env, args, 0), *path = arg_str(env, args, 1);
    char *body = arg_str(env, args, 2), *headers_json = arg_str(env, args, 3);
    char *server = sysprop(env, "lvpro.ug.server");
    char *out = calloc(1, 1);
    size_t len = 0;
    if (!server || !method || !path) {
        out = json_append_raw(out, &len, "{\"ok\":false,\"errorMessage\":\"no UG server configured\"}");
    } else {
        int get = strcmp(method, "GET") == 0;
        char key[256], val[4096];
        const char *p;
        size_t ulen = 0, hlen = 0;
        char *url = calloc(1, 1), *headers = calloc(1, 1);
        url = json_append_raw(url, &ulen, server);
        if (ulen > 0 && url[ulen - 1] == '/' && path[0] == '/') url[--ulen] = 0;
        url = json_append_raw(url, &ulen, path);
        if (get && body) {
            char sep = strchr(url, '?') ? '&' : '?';
            for (p = body; json_next_member(&p, key, sizeof(key), val, sizeof(val));) {
                char s[2] = {sep, 0};
                url = json_append_raw(url, &ulen, s);
                url = url_encode_append(url, &ulen, key);
                url = json_append_raw(url, &ulen, "=");
                url = url_encode_append(url, &ulen, val);
                sep = '&';
            }
        } else {
            headers = json_append_raw(headers, &hlen, "Content-Type: application/json\r\n");
        }
        for (p = headers_json ? headers_json : "{}"; json_next_member(&p, key, sizeof(key), val, sizeof(val));) {
            headers = json_append_raw(headers, &hlen, key);
            headers = json_append_raw(headers, &hlen, ": ");
            headers = json_append_raw(headers, &hlen, val);
            headers = json_append_raw(headers, &hlen, "\r\n");
        }
        int status = 0;
        char *resp = NULL, err[512];
        size_t resp_len = 0;
        if (http_request(method, url, NULL, headers, get ? NULL : body, get || !body ? 0 : strlen(body), &status, &resp,
                         &resp_len, err, sizeof(err)) != 0) {
            out = json_append_raw(out, &len, "{\"ok\":false,\"errorMessage\":");
            out = json_append_string(out, &len, err, strlen(err));
            out = json_append_raw(out, &len, "}");
        } else if (status / 100 != 2) {
            snprintf(err, sizeof(err), "{\"ok\":false,\"errorMessage\":\"HTTP %d\"}", status);
            out = json_append_raw(out, &len, err);
        } else {
            const char *b = resp;
            while (*b == ' ' || *b == '\n' || *b == '\r') b++;
            if (*b == '{') {
                out = json_append_raw(out, &len, "{\"ok\":true");
                const char *rest = b + 1;
                while (*rest == ' ' || *rest == '\n' || *rest == '\r') rest++;
                if (*rest != '}') out = json_append_raw(out, &len, ",");
                out = json_append_raw(out, &len, rest);
            } else {
                out = json_append_raw(out, &len, "{\"ok\":true,\"data\":");
                out = json_append_string(out, &len, resp, resp_len);
                out = json_append_raw(out, &len, "}");
            }
        }
        char line[1024];
        snprintf(line, sizeof(line), "ug.nativeNetworkRequest %s %s -> %d", method, url, status);
        jlog(env, 4, "JniBridge", line);
        free(resp);
        free(url);
        free(headers);
    }
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    free(method);
    free(path);
    free(body);
    free(headers_json);
    free(server);
    return r;
}

static void call_static_string(JNIEnv *env, const char *cls, const char *name, const char *value) {
    jclass c = (*env)->FindClass(env, cls);
    if (!c) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, "(Ljava/lang/String;)V");
    if (!m) {
        (*env)->ExceptionClear(env);
    } else {
        jstring s = (*env)->NewStringUTF(env, value);
        (*env)->CallStaticVoidMethod(env, c, m, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, c);
}

/* Fetches the app settings and pushes them to the Java settings facade and to one UG handle. */
static void push_settings(JNIEnv *env, jlong handle) {
    char *url = sysprop(env, "lvpro.settings.url");
    if (!url) return;
    char *proxy = sysprop(env, "lvpro.http.proxy");
    int status = 0;
    char *resp = NULL, err[512];
    size_t resp_len = 0;
    if (http_request("GET", url, proxy, NULL, NULL, 0, &status, &resp, &resp_len, err, sizeof(err)) == 0 && status / 100 == 2) {
        call_static_string(env, "com/bytedance/lvpro/ttp/settings/SettingsManager", "setSettingsFromCpp", resp);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        jclass bridge = (*env)->FindClass(env, "com/bytedance/lvpro/ug/attribute/AttributeAbilityBridge");
        if (bridge) {
            jmethodID m = (*env)->GetStaticMethodID(env, bridge, "onNativeSettingsUpdate", "(JLjava/lang/String;Z)V");
            jstring s = (*env)->NewStringUTF(env, resp);
            (*env)->CallStaticVoidMethod(env, bridge, m, handle, s, JNI_TRUE);
            (*env)->DeleteLocalRef(env, s);
            (*env)->DeleteLocalRef(env, bridge);
        }
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    } else {
        jlog(env, 5, "JniBridge", "settings fetch failed");
    }
    free(resp);
    free(proxy);
    free(url);
}

static void record_call(JNIEnv *env, const char *module, const char *name, jobjectArray args) {
    size_t len = 0;
    char *line = calloc(1, 1);
    line = json_append_raw(line, &len, module);
    line = json_append_raw(line, &len, ".");
    line = json_append_raw(line, &len, name);
    jsize n = args ? (*env)->GetArrayLength(env, args) : 0;
    for (jsize i = 0; i < n; i++) {
        char *a = arg_str(env, args, i);
        line = json_append_raw(line, &len, i == 0 ? " " : "|");
        line = json_append_raw(line, &len, a ? a : "null");
        free(a);
    }
    jlog(env, 4, "JniBridge", line);
    free(line);
}

JNIEXPORT jobject JNICALL Java_com_bytedance_lvpro_jni_1bridge_NativeBridge_invokeNative(
        JNIEnv *env, jobject self, jstring jmodule, jstring jname, jobjectArray args) {
    char *module = dup_jstring(env, jmodule), *name = dup_jstring(env, jname);
    jobject result = NULL;
    if (!module || !name) {
        free(module);
        free(name);
        return NULL;
    }
    if (strcmp(module, "byteInfo") == 0) {
        char *prio = arg_str(env, args, 0), *tag = arg_str(env, args, 1), *msg = arg_str(env, args, 2);
        char *params = strcmp(name, "nativeLogWithParams") == 0 ? arg_str(env, args, 3) : NULL;
        int level = prio ? atoi(prio) + 2 : 4;
        if (params) {
            size_t len = 0;
            char *m = calloc(1, 1);
            m = json_append_raw(m, &len, msg ? msg : "");
            m = json_append_raw(m, &len, " ");
            m = json_append_raw(m, &len, params);
            jlog(env, level, tag, m);
            free(m);
        } else {
            jlog(env, level, tag, msg);
        }
        free(prio);
        free(tag);
        free(msg);
        free(params);
    } else if (strcmp(module, "ttnet") == 0 && strcmp(name, "nativeHttpGet") == 0) {
        result = ttnet_http(env, "GET", args);
    } else if (strcmp(module, "ttnet") == 0 && strcmp(name, "nativeHttpPost") == 0) {
        result = ttnet_http(env, "POST", args);
    } else if (strcmp(module, "ug") == 0 && strcmp(name, "nativeNetworkRequest") == 0) {
        result = ug_network_request(env, args);
    } else {
        record_call(env, module, name, args);
        if (strcmp(module, "ttnet") == 0 && strcmp(name, "nativeGetTncCookie") == 0) {
            result = (*env)->NewStringUTF(env, "");
        } else if (strcmp(module, "ttnet") == 0 && strcmp(name, "nativeGetTncDomainDefaultJson") == 0) {
            char *v = sysprop(env, "lvpro.tnc.default");
            result = (*env)->NewStringUTF(env, v ? v : "");
            free(v);
        } else if (strcmp(module, "ug") == 0 && strcmp(name, "nativeOnUGEvent") == 0) {
            pthread_mutex_lock(&g_lock);
            g_ug_events++;
            pthread_mutex_unlock(&g_lock);
        } else if (strcmp(module, "ug") == 0 && strcmp(name, "nativeLaunchLogParameter") == 0) {
            char buf[64];
            pthread_mutex_lock(&g_lock);
            snprintf(buf, sizeof(buf), "{\"native_event_count\":%ld}", g_ug_events);
            pthread_mutex_unlock(&g_lock);
            result = (*env)->NewStringUTF(env, buf);
        } else if (strcmp(module, "ug") == 0 && strcmp(name, "nativeRegisterSettingsUpdateCallback") == 0) {
            jlong handle = arg_long(env, args, 0);
            pthread_mutex_lock(&g_lock);
            if (g_settings_count < MAX_HANDLES) g_settings_handles[g_settings_count++] = handle;
            pthread_mutex_unlock(&g_lock);
            push_settings(env, handle);
        } else if (strcmp(module, "ug") == 0 && strcmp(name, "nativeUnregisterSettingsUpdateCallback") == 0) {
            jlong handle = arg_long(env, args, 0);
            pthread_mutex_lock(&g_lock);
            for (int i = 0; i < g_settings_count; i++) {
                if (g_settings_handles[i] == handle) {
                    g_settings_handles[i] = g_settings_handles[--g_settings_count];
                    break;
                }
            }
            pthread_mutex_unlock(&g_lock);
        }
    }
    free(module);
    free(name);
    return result;
}

JNIEXPORT void JNICALL Java_com_bytedance_lvpro_play_1feature_1delivery_DeliveryManager_queryCallback(
        JNIEnv *env, jobject self, jint query_id, jstring jpath) {
    char *path = dup_jstring(env, jpath), line[1024];
    snprintf(line, sizeof(line), "delivery.queryCallback %d|%s", (int) query_id, path ? path : "null");
    jlog(env, 4, "JniBridge", line);
    free(path);
}
