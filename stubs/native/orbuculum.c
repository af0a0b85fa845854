/*
 * Stands in for liborbuculum, the request sandbox SDK's native validator
 * (ttp.orbu.sdk.netnative.TTPOrbuNetworkCaller). It keeps the state the SDK hands it (build type,
 * extra info, activation state, rule program, enable flag, the predefined-flow lock) and hands it
 * back; it does not run the rule program itself: a request it is asked to process is handed up to
 * the SDK's own interpreter as an "unhandled" validation event (2001), whose verdict it returns.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define UNHANDLED_EVENT 2001

static char build_type[32];
static char activation_state[64];
static jbyte *orbu_code;
static jsize orbu_code_len;
static jint sampling_buffer_size;
static jboolean validator_enabled;
static jboolean validator_ready;
static jboolean flow_unlocked;
static jint extra_info_count;
static jint predefined_flows_processed;

static void copy_jstring(JNIEnv *env, jstring s, char *dst, size_t cap) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(dst, c, cap - 1);
    dst[cap - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int store_code(JNIEnv *env, jbyteArray code) {
    jsize len = (*env)->GetArrayLength(env, code);
    if (len <= 0) return -1;
    free(orbu_code);
    orbu_code = malloc((size_t) len);
    (*env)->GetByteArrayRegion(env, code, 0, len, orbu_code);
    orbu_code_len = len;
    return 0;
}

static long long now_us(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000000LL + tv.tv_usec;
}

JNIEXPORT void JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_setBuildType(JNIEnv *env, jobject thiz, jstring type) {
    copy_jstring(env, type, build_type, sizeof build_type);
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_setExtraInfo(JNIEnv *env, jobject thiz, jobject map) {
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jmethodID size = (*env)->GetMethodID(env, mapClass, "size", "()I");
    extra_info_count = (*env)->CallIntMethod(env, map, size);
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_getOrbuCode(JNIEnv *env, jobject thiz, jboolean includeIllegal) {
    jbyteArray out = (*env)->NewByteArray(env, orbu_code_len);
    if (orbu_code_len > 0) (*env)->SetByteArrayRegion(env, out, 0, orbu_code_len, orbu_code);
    return out;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_setNativeActivationState(JNIEnv *env, jobject thiz, jstring state) {
    copy_jstring(env, state, activation_state, sizeof activation_state);
    return 0;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_initializeNativeValidator(JNIEnv *env, jobject thiz, jbyteArray code, jint bufferSize, jboolean enable, jobject strategy) {
    if (store_code(env, code) != 0) return -1;
    sampling_buffer_size = bufferSize;
    validator_enabled = enable;
    validator_ready = JNI_TRUE;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_setNativeValidatorEnable(JNIEnv *env, jobject thiz, jboolean state) {
    validator_enabled = state;
    return validator_enabled;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_updateNativeValidator(JNIEnv *env, jobject thiz, jbyteArray code, jboolean enable, jobject strategy) {
    if (!validator_ready) return -1;
    if (store_code(env, code) != 0) return -1;
    validator_enabled = enable;
    return 0;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_cleanNative(JNIEnv *env, jobject thiz) {
    free(orbu_code);
    orbu_code = NULL;
    orbu_code_len = 0;
    validator_ready = validator_enabled = flow_unlocked = JNI_FALSE;
    activation_state[0] = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_processNativeRequest(JNIEnv *env, jobject thiz,
        jstring method, jstring url, jobject headers, jbyteArray data, jobject metadata, jobject timeInUs,
        jobjectArray logOutput, jobject callback) {
    long long start = now_us();
    jint verdict = 0;
    if (validator_enabled) {
        jclass hashMap = (*env)->FindClass(env, "java/util/HashMap");
        jmethodID copy = (*env)->GetMethodID(env, hashMap, "<init>", "(Ljava/util/Map;)V");
        jobject headersCopy = (*env)->NewObject(env, hashMap, copy, headers);
        jobject metadataCopy = (*env)->NewObject(env, hashMap, copy, metadata);
        jclass caller = (*env)->FindClass(env, "ttp/orbu/sdk/netnative/TTPOrbuNetworkCaller");
        jmethodID up = (*env)->GetStaticMethodID(env, caller, "sendNativeNetworkValidationEvent",
            "(IIILjava/lang/String;Ljava/lang/String;Ljava/util/HashMap;[BLjava/util/HashMap;)I");
        jint dfid = 0;
        jclass mapClass = (*env)->FindClass(env, "java/util/Map");
        jmethodID get = (*env)->GetMethodID(env, mapClass, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
        jobject id = (*env)->CallObjectMethod(env, metadata, get, (*env)->NewStringUTF(env, "x-tt-dataflow-id"));
        if (id != NULL) {
            const char *c = (*env)->GetStringUTFChars(env, (jstring) id, NULL);
            dfid = (jint) atol(c);
            (*env)->ReleaseStringUTFChars(env, (jstring) id, c);
        }
        verdict = (*env)->CallStaticIntMethod(env, caller, up, UNHANDLED_EVENT, dfid, 0, method, url, headersCopy, data, metadataCopy);
    }
    jclass timeClass = (*env)->GetObjectClass(env, timeInUs);
    jfieldID value = (*env)->GetFieldID(env, timeClass, "value", "J");
    (*env)->SetLongField(env, timeInUs, value, (jlong) (now_us() - start));
    return verdict;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_unlockPredefinedDataFlowLock(JNIEnv *env, jobject thiz) {
    flow_unlocked = JNI_TRUE;
    return 0;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_processPredefinedFlow(JNIEnv *env, jobject thiz, jint dataFlowId) {
    predefined_flows_processed++;
    return 0;
}

JNIEXPORT jint JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_processPredefinedFlowWithLogger(JNIEnv *env, jobject thiz, jint dataFlowId, jobject timeInUs, jobjectArray logOutput, jobject callback) {
    predefined_flows_processed++;
    return 0;
}

JNIEXPORT void JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_logInNative(JNIEnv *env, jobject thiz, jstring message) {
    const char *c = (*env)->GetStringUTFChars(env, message, NULL);
    fprintf(stderr, "orbuculum[%s/%s]: %s\n", build_type, activation_state, c);
    (*env)->ReleaseStringUTFChars(env, message, c);
}

JNIEXPORT jobject JNICALL Java_ttp_orbu_sdk_netnative_TTPOrbuNetworkCaller_profilingPerfUtilsGetMetrics(JNIEnv *env, jobject thiz) {
    jclass hashMap = (*env)->FindClass(env, "java/util/HashMap");
    jmethodID init = (*env)->GetMethodID(env, hashMap, "<init>", "()V");
    return (*env)->NewObject(env, hashMap, init);
}
