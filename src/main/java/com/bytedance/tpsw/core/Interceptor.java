package com.bytedance.tpsw.core;

/**
 * One step of a third-party SDK call chain. A step either answers the call itself or hands the
 * request on with {@link Chain#proceed}. Declared in Java so that Kotlin steps may return either
 * a nullable or a non-null response.
 */
public interface Interceptor {

    SDKCallResponse intercept(Chain chain);

    interface Chain {
        SDKCallRequest request();

        SDKCallResponse proceed(SDKCallRequest request);
    }
}
