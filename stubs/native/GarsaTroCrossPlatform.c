/*
 * Stands in for libGarsaTroCrossPlatform, the host's native file downloader (not in this
 * repository). A task downloads its URL on a native thread through the stand-in HTTP client
 * (standin_http.h; system property lvpro.http.proxy applies) into "<path>.part", renames it to the
 * target path, and reports through GarsaTro.onProgressCallback and onCallback (1 succeeded,
 * 2 failed, 3 canceled, 5 suspended). A task id is a hash of url, path and key. queryTask answers
 * through onQueryCallback: 1 with the file's size when the file is there, 0 while it downloads,
 * -1 otherwise.
 */
#include <jni.h>
#include <pthread.h>
#include <sys/stat.h>
#include <time.h>

#include "standin_http.h"

#define MAX_TASKS 32

typedef struct {
    jlong id;
    char *url, *path, *headers;
    volatile int cancel, suspend, running;
} task;

static JavaVM *g_vm;
static jobject g_self;
static jmethodID g_on_callback, g_on_progress, g_on_query;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static task *g_tasks[MAX_TASKS];

static jlong task_id(const char *url, const char *path, const char *key) {
    unsigned long long h = 1469598103934665603ULL;
    const char *parts[3] = {url, path, key};
    for (int p = 0; p < 3; p++) {
        for (const char *c = parts[p] ? parts[p] : ""; *c; c++) h = (h ^ (unsigned char) *c) * 1099511628211ULL;
        h = (h ^ '\n') * 1099511628211ULL;
    }
    h &= 0x7fffffffffffffffULL;
    return (jlong) (h ? h : 1);
}

static char *jdup(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *call_string(JNIEnv *env, jobject o, const char *name) {
    jclass c = (*env)->GetObjectClass(env, o);
    jstring s = (jstring) (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, name, "()Ljava/lang/String;"));
    char *r = jdup(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

static task *find_task(jlong id) {
    for (int i = 0; i < MAX_TASKS; i++) {
        if (g_tasks[i] && g_tasks[i]->id == id) return g_tasks[i];
    }
    return NULL;
}

static void report(JNIEnv *env, task *t, long long done, long long total, int code, const char *msg) {
    jstring url = (*env)->NewStringUTF(env, t->url), path = (*env)->NewStringUTF(env, t->path);
    jstring m = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, g_self, g_on_callback, t->id, url, path, (jlong) done, (jlong) total, (jint) code, m);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, url);
    (*env)->DeleteLocalRef(env, path);
    (*env)->DeleteLocalRef(env, m);
}

static void *run_task(void *arg) {
    task *t = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    JNIEnv *jenv = env;
    char *proxy = NULL;
    {
        jclass sys = (*jenv)->FindClass(jenv, "java/lang/System");
        jstring key = (*jenv)->NewStringUTF(jenv, "lvpro.http.proxy");
        jstring v = (jstring) (*jenv)->CallStaticObjectMethod(jenv, sys,
                (*jenv)->GetStaticMethodID(jenv, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
        if (v) proxy = jdup(jenv, v);
    }
    struct timespec start, end;
    clock_gettime(CLOCK_MONOTONIC, &start);
    int status = 0;
    char *body = NULL, err[512];
    size_t len = 0;
    int rc = http_request("GET", t->url, proxy, t->headers, NULL, 0, &status, &body, &len, err, sizeof(err));
    clock_gettime(CLOCK_MONOTONIC, &end);
    if (t->cancel) {
        report(env, t, 0, 0, 3, "canceled");
    } else if (t->suspend) {
        report(env, t, 0, 0, 5, "suspended");
    } else if (rc != 0 || status / 100 != 2) {
        if (rc == 0) snprintf(err, sizeof(err), "HTTP %d", status);
        report(env, t, 0, 0, 2, err);
    } else {
        double secs = (end.tv_sec - start.tv_sec) + (end.tv_nsec - start.tv_nsec) / 1e9;
        (*env)->CallVoidMethod(env, g_self, g_on_progress, t->id, (jlong) len, (jlong) len,
                               (jlong) (secs > 0 ? len / secs : len));
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        size_t plen = strlen(t->path) + 6;
        char *part = malloc(plen);
        snprintf(part, plen, "%s.part", t->path);
        FILE *f = fopen(part, "wb");
        if (f && fwrite(body, 1, len, f) == len && fclose(f) == 0 && rename(part, t->path) == 0) {
            report(env, t, (long long) len, (long long) len, 1, "");
        } else {
            if (f) unlink(part);
            report(env, t, 0, (long long) len, 2, "cannot write file");
        }
        free(part);
    }
    free(body);
    free(proxy);
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_TASKS; i++) {
        if (g_tasks[i] == t) g_tasks[i] = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    free(t->url);
    free(t->path);
    free(t->headers);
    free(t);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_garsatro_cppttnetdownloader_GarsaTro_init(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_lock);
    if (!g_self) {
        (*env)->GetJavaVM(env, &g_vm);
        g_self = (*env)->NewGlobalRef(env, self);
        jclass c = (*env)->GetObjectClass(env, self);
        g_on_callback = (*env)->GetMethodID(env, c, "onCallback", "(JLjava/lang/String;Ljava/lang/String;JJILjava/lang/String;)V");
        g_on_progress = (*env)->GetMethodID(env, c, "onProgressCallback", "(JJJJ)V");
        g_on_query = (*env)->GetMethodID(env, c, "onQueryCallback", "(JIJJ)V");
        (*env)->DeleteLocalRef(env, c);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jlong JNICALL Java_com_garsatro_cppttnetdownloader_GarsaTro_getDownloadIdCommon(
        JNIEnv *env, jobject self, jstring url, jstring path, jstring key) {
    char *u = jdup(env, url), *p = jdup(env, path), *k = jdup(env, key);
    jlong id = task_id(u, p, k);
    free(u);
    free(p);
    free(k);
    return id;
}

JNIEXPORT jlong JNICALL Java_com_garsatro_cppttnetdownloader_GarsaTro_startTask(
        JNIEnv *env, jobject self, jobject config, jobjectArray headers, jint headers_len) {
    task *t = calloc(1, sizeof(task));
    t->url = call_string(env, config, "getUrl");
    t->path = call_string(env, config, "getNoDBFilePath");
    t->id = task_id(t->url, t->path, "");
    size_t hlen = 0;
    t->headers = calloc(1, 1);
    for (jint i = 0; i + 1 < headers_len; i += 2) {
        jstring k = (jstring) (*env)->GetObjectArrayElement(env, headers, i);
        jstring v = (jstring) (*env)->GetObjectArrayElement(env, headers, i + 1);
        if (k && v) {
            char *ks = jdup(env, k), *vs = jdup(env, v);
            t->headers = json_append_raw(t->headers, &hlen, ks);
            t->headers = json_append_raw(t->headers, &hlen, ": ");
            t->headers = json_append_raw(t->headers, &hlen, vs);
            t->headers = json_append_raw(t->headers, &hlen, "\r\n");
            free(ks);
            free(vs);
        }
    }
    pthread_mutex_lock(&g_lock);
    int slot = -1;
    for (int i = 0; i < MAX_TASKS && slot < 0; i++) {
        if (!g_tasks[i]) slot = i;
    }
    if (slot >= 0) {
        t->running = 1;
        g_tasks[slot] = t;
    }
    pthread_mutex_unlock(&g_lock);
    jlong id = t->id;
    pthread_t th;
    if (slot < 0 || pthread_create(&th, NULL, run_task, t) != 0) {
        if (slot >= 0) g_tasks[slot] = NULL;
        report(env, t, 0, 0, 2, "too many tasks");
        free(t->url);
        free(t->path);
        free(t->headers);
        free(t);
        return 0;
    }
    pthread_detach(th);
    return id;
}

JNIEXPORT void JNICALL Java_com_garsatro_cppttnetdownloader_GarsaTro_suspendTask(JNIEnv *env, jobject self, jlong id) {
    pthread_mutex_lock(&g_lock);
    task *t = find_task(id);
    if (t) t->suspend = 1;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garsatro_cppttnetdownloader_GarsaTro_cancelTask(
        JNIEnv *env, jobject self, jlong id, jstring url, jstring path) {
    pthread_mutex_lock(&g_lock);
    task *t = find_task(id);
    if (t) t->cancel = 1;
    pthread_mutex_unlock(&g_lock);
    if (!t) {
        task done = {id, jdup(env, url), jdup(env, path), NULL, 0, 0, 0};
        unlink(done.path);
        report(env, &done, 0, 0, 3, "canceled");
        free(done.url);
        free(done.path);
    }
}

JNIEXPORT void JNICALL Java_com_garsatro_cppttnetdownloader_GarsaTro_queryTask(
        JNIEnv *env, jobject self, jstring url, jstring path) {
    char *u = jdup(env, url), *p = jdup(env, path);
    jlong id = task_id(u, p, "");
    pthread_mutex_lock(&g_lock);
    int running = find_task(id) != NULL;
    pthread_mutex_unlock(&g_lock);
    struct stat st;
    int status = running ? 0 : (stat(p, &st) == 0 ? 1 : -1);
    jlong size = status == 1 ? (jlong) st.st_size : 0;
    (*env)->CallVoidMethod(env, g_self ? g_self : self, g_on_query, id, (jint) status, size, size);
    free(u);
    free(p);
}
