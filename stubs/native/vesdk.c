/*
 * Stands in for the video SDK's native engine library (not in this repository; VERuntime.init
 * loads it). It has no camera, encoder or renderer: a recorder-business instance keeps its state
 * (created, initialised, previewing, paused) and its listeners, and its model control is the record
 * control of TERecordControlJNI. A record writes an empty segment file
 * "<SegmentDirPath>/segment_<n>.mp4" and lasts the wall-clock time between start and stop divided
 * by the speed, cut where RecordedDurationUS (the segments kept so far) reaches MaxDurationUS.
 * Results: 0 ok, -100 bad parameter, -101 already recording, -105 wrong state, -107 maximum
 * duration reached. A record cut short by stopping the preview leaves no segment.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_CALLBACKS 8

struct business;

typedef struct {
    struct business *owner;
    char segdir[1024];
    int recording, progress, seq;
    long long start_us, max_us, recorded_us;
    double speed;
    char *pending;
    char **paths;
    int npaths;
} record_control;

typedef struct business {
    int state; /* 0 created, 1 initialised, 2 previewing, 3 paused */
    long long camera;
    jobject callbacks[MAX_CALLBACKS];
    int ncallbacks;
    record_control *model;
    int borrowed;
} business;

static long long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

static jstring bundle_string(JNIEnv *env, jlong bundle, const char *key) {
    jclass cls = (*env)->FindClass(env, "com/ss/android/ttve/nativePort/TEBundle");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getString", "(JLjava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, cls, m, bundle, k);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static jlong bundle_long(JNIEnv *env, jlong bundle, const char *key, jlong def) {
    jclass cls = (*env)->FindClass(env, "com/ss/android/ttve/nativePort/TEBundle");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getLong", "(JLjava/lang/String;J)J");
    jstring k = (*env)->NewStringUTF(env, key);
    jlong v = (*env)->CallStaticLongMethod(env, cls, m, bundle, k, def);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static jdouble bundle_double(JNIEnv *env, jlong bundle, const char *key, jdouble def) {
    jclass cls = (*env)->FindClass(env, "com/ss/android/ttve/nativePort/TEBundle");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getDouble", "(JLjava/lang/String;D)D");
    jstring k = (*env)->NewStringUTF(env, key);
    jdouble v = (*env)->CallStaticDoubleMethod(env, cls, m, bundle, k, def);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static void info(JNIEnv *env, business *b, int type, const char *msg) {
    for (int i = 0; i < b->ncallbacks; i++) {
        jclass cls = (*env)->GetObjectClass(env, b->callbacks[i]);
        jmethodID m = (*env)->GetMethodID(env, cls, "onInfo", "(IIFLjava/lang/String;)V");
        jstring s = (*env)->NewStringUTF(env, msg);
        (*env)->CallVoidMethod(env, b->callbacks[i], m, type, 0, 0.0f, s);
        (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, cls);
        if ((*env)->ExceptionCheck(env)) return;
    }
}

static void control_up(JNIEnv *env, const char *name, const char *sig, jlong arg) {
    jclass cls = (*env)->FindClass(env, "com/ss/android/vesdk/internal/jni/TERecordControlJNI");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (sig[1] == 'J') (*env)->CallStaticVoidMethod(env, cls, m, arg);
    else (*env)->CallStaticVoidMethod(env, cls, m, (jint) arg);
    (*env)->DeleteLocalRef(env, cls);
}

/* A record cut short (preview stopped, instance uninitialised) leaves no segment. */
static void drop_pending(record_control *rc) {
    if (rc->pending) unlink(rc->pending);
    free(rc->pending);
    rc->pending = NULL;
    rc->recording = 0;
}

static void clear_segments(record_control *rc) {
    drop_pending(rc);
    for (int i = 0; i < rc->npaths; i++) free(rc->paths[i]);
    free(rc->paths);
    rc->paths = NULL;
    rc->npaths = 0;
    rc->recorded_us = 0;
}

/* ---- TERecordBusinessJNI ---- */
#define BIZ(name) Java_com_ss_android_vesdk_internal_jni_TERecordBusinessJNI_##name

JNIEXPORT jlong JNICALL BIZ(createNativeInstance)(JNIEnv *env, jclass cls) {
    business *b = calloc(1, sizeof(business));
    b->model = calloc(1, sizeof(record_control));
    b->model->owner = b;
    return (jlong) (intptr_t) b;
}

/* A second instance over the same engine: it shares the model control of the given instance. */
JNIEXPORT jlong JNICALL BIZ(createNativeInstanceByHandle)(JNIEnv *env, jclass cls, jlong handle) {
    business *base = (business *) (intptr_t) handle;
    if (!base) return 0;
    business *b = calloc(1, sizeof(business));
    b->model = base->model;
    b->borrowed = 1;
    b->state = base->state;
    return (jlong) (intptr_t) b;
}

JNIEXPORT jint JNICALL BIZ(destroyNativeInstance)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    if (!b) return -100;
    for (int i = 0; i < b->ncallbacks; i++) (*env)->DeleteGlobalRef(env, b->callbacks[i]);
    if (!b->borrowed) {
        clear_segments(b->model);
        free(b->model);
    }
    free(b);
    return 0;
}

JNIEXPORT jlong JNICALL BIZ(getCameraHandler)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    return b ? (jlong) (intptr_t) &b->camera : 0;
}

JNIEXPORT void JNICALL BIZ(addRecorderCommonCallBack)(JNIEnv *env, jclass cls, jlong handle, jobject cb) {
    business *b = (business *) (intptr_t) handle;
    if (b && cb && b->ncallbacks < MAX_CALLBACKS) b->callbacks[b->ncallbacks++] = (*env)->NewGlobalRef(env, cb);
}

JNIEXPORT jint JNICALL BIZ(init)(JNIEnv *env, jclass cls, jlong handle, jlong bundle) {
    business *b = (business *) (intptr_t) handle;
    if (!b) return -100;
    jstring dir = bundle_string(env, bundle, "SegmentDirPath");
    if (!dir) return -100;
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    int ok = access(d, W_OK) == 0 && strlen(d) < sizeof(b->model->segdir);
    if (ok) strcpy(b->model->segdir, d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    if (!ok) return -100;
    if (b->state == 0) b->state = 1;
    return 0;
}

/* Starting the preview asks Java for the camera preview (info 1051). */
JNIEXPORT jint JNICALL BIZ(start)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    if (!b || b->state != 1) return -105;
    b->state = 2;
    info(env, b, 1051, "start camera preview");
    return 0;
}

JNIEXPORT jint JNICALL BIZ(pause)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    if (!b || b->state != 2) return -105;
    b->state = 3;
    return 0;
}

JNIEXPORT jint JNICALL BIZ(resume)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    if (!b || b->state != 3) return -105;
    b->state = 2;
    return 0;
}

JNIEXPORT jint JNICALL BIZ(stop)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    if (!b || b->state < 2) return -105;
    drop_pending(b->model);
    b->state = 1;
    return 0;
}

JNIEXPORT jint JNICALL BIZ(uninit)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    if (!b) return -100;
    drop_pending(b->model);
    b->state = 0;
    return 0;
}

JNIEXPORT jlong JNICALL BIZ(getModelControl)(JNIEnv *env, jclass cls, jlong handle) {
    business *b = (business *) (intptr_t) handle;
    return b ? (jlong) (intptr_t) b->model : 0;
}

/* This engine has no pre-play. */
JNIEXPORT jlong JNICALL BIZ(getPrePlayControl)(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

/* ---- TERecordControlJNI ---- */
#define REC(name) Java_com_ss_android_vesdk_internal_jni_TERecordControlJNI_##name

JNIEXPORT jint JNICALL REC(startRecord)(JNIEnv *env, jclass cls, jlong control, jlong bundle) {
    record_control *rc = (record_control *) (intptr_t) control;
    int ret = 0;
    if (!rc || rc->owner->state != 2) ret = -105;
    else if (rc->recording) ret = -101;
    else {
        rc->max_us = bundle_long(env, bundle, "MaxDurationUS", 0);
        rc->recorded_us = bundle_long(env, bundle, "RecordedDurationUS", rc->recorded_us);
        rc->speed = bundle_double(env, bundle, "Speed", 1.0);
        if (rc->speed <= 0) rc->speed = 1.0;
        if (rc->max_us > 0 && rc->recorded_us >= rc->max_us) ret = -107;
    }
    if (ret == 0) {
        char path[1100];
        snprintf(path, sizeof path, "%s/segment_%d.mp4", rc->segdir, rc->seq);
        FILE *f = fopen(path, "wb");
        if (!f) ret = -100;
        else {
            fclose(f);
            rc->seq++;
            rc->pending = strdup(path);
            rc->recording = 1;
            rc->start_us = now_us();
        }
    }
    control_up(env, "onStartRecordRetCallback", "(I)V", ret);
    return ret;
}

/* The finished segment joins the recorded paths; its duration goes to the progress callback. */
JNIEXPORT jint JNICALL REC(stopRecord)(JNIEnv *env, jclass cls, jlong control) {
    record_control *rc = (record_control *) (intptr_t) control;
    int ret = (!rc || !rc->recording) ? -105 : 0;
    if (ret == 0) {
        long long duration = (long long) ((now_us() - rc->start_us) / rc->speed);
        if (rc->max_us > 0 && rc->recorded_us + duration > rc->max_us) duration = rc->max_us - rc->recorded_us;
        rc->recorded_us += duration;
        rc->paths = realloc(rc->paths, sizeof(char *) * (rc->npaths + 1));
        rc->paths[rc->npaths++] = rc->pending;
        rc->pending = NULL;
        rc->recording = 0;
        if (rc->progress) control_up(env, "onRecordCallbackOnRecordProgress", "(J)V", duration);
    }
    control_up(env, "onStopRecordRetCallback", "(I)V", ret);
    return ret;
}

JNIEXPORT jobjectArray JNICALL REC(getRecordedVideoPaths)(JNIEnv *env, jclass cls, jlong control) {
    record_control *rc = (record_control *) (intptr_t) control;
    int n = rc ? rc->npaths : 0;
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jobjectArray out = (*env)->NewObjectArray(env, n, str, NULL);
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, rc->paths[i]);
        (*env)->SetObjectArrayElement(env, out, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return out;
}

JNIEXPORT jint JNICALL REC(setRecordCallback)(JNIEnv *env, jclass cls, jlong control) {
    record_control *rc = (record_control *) (intptr_t) control;
    if (!rc) return -100;
    rc->progress = 1;
    return 0;
}

/* Drops the control's segments; its memory belongs to the business instance. */
JNIEXPORT void JNICALL REC(nativeDestory)(JNIEnv *env, jclass cls, jlong control) {
    record_control *rc = (record_control *) (intptr_t) control;
    if (rc) clear_segments(rc);
}
