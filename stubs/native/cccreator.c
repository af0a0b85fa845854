/*
 * Stands in for libcccreator, the host's creative-tools native library (not in this repository).
 * Loading it only reports the load to the log; the Java side (InitCCCreator) calls no native
 * method of it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log) {
        jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        jstring tag = (*env)->NewStringUTF(env, "cccreator");
        jstring msg = (*env)->NewStringUTF(env, "native library loaded");
        (*env)->CallStaticIntMethod(env, log, i, tag, msg);
        (*env)->DeleteLocalRef(env, tag);
        (*env)->DeleteLocalRef(env, msg);
        (*env)->DeleteLocalRef(env, log);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    return JNI_VERSION_1_6;
}
