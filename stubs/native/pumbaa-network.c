/*
 * Stands in for libpumbaa-network, the network guard of the host's native HTTP stack
 * (com.jalnemex.core.init.TTKNativeNetworkManager, loaded by loadPumbaa). It does not hook a native
 * HTTP stack of its own: the TTNet stand-in asks it about each request. For a request it asks the
 * sandbox SDK for the verdict through the manager's up-call validateNativeRequest (which tells the
 * registered ITTKNativeCallback), reports the time taken through SandboxBridge.monitorCost, and
 * answers 0 for a blocked request, 1 for one that goes on.
 */
#include <jni.h>
#include <sys/time.h>

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

JNIEXPORT jint JNICALL Java_com_jalnemex_core_init_TTKNativeNetworkManager_doNativeNetworkValidate(JNIEnv *env, jclass manager,
        jstring method, jstring url, jobject headers, jbyteArray body, jint bodyLength, jstring dataflowId, jint source) {
    long long start = now_ms();
    jmethodID up = (*env)->GetStaticMethodID(env, manager, "validateNativeRequest",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;[BILjava/lang/String;)Z");
    jboolean blocked = (*env)->CallStaticBooleanMethod(env, manager, up, method, url, headers, body, bodyLength, dataflowId);
    if ((*env)->ExceptionCheck(env)) return 1;
    jclass bridge = (*env)->FindClass(env, "com/bytedance/helios/network/SandboxBridge");
    jmethodID cost = (*env)->GetStaticMethodID(env, bridge, "monitorCost", "(Ljava/lang/String;J)V");
    (*env)->CallStaticVoidMethod(env, bridge, cost, (*env)->NewStringUTF(env, "sandbox_native_network_validate"), (jlong) (now_ms() - start));
    return blocked ? 0 : 1;
}
