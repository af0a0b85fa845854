/*
 * Runs SDK network requests through a synchronous native procedure on a cached thread pool and
 * reports the outcome on the main thread. request records method and path in requestInfo. A worker
 * thread then serializes body and headers to JSON strings, calls the native request, parses its
 * JSON reply and posts either successCallback or errorCallback with that same requestInfo. Each
 * request that the worker runs posts one callback.
 */
package com.bytedance.lvpro.ug.providers;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.bpea.transmit.hook.ExecutorsHook;
import com.bytedance.lv.ug.base.INetworkHandler;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONObject;

// 默认实现：走 Native bridge(nativeNetworkRequest)；UG SDK 侧回调保持在主线程
public final class UGNetworkHandler implements INetworkHandler {
    private static final ExecutorService EXECUTOR = ExecutorsHook.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new BPEAHandler(Looper.getMainLooper());
    private static final INativeNetwork NATIVE_NETWORK = NativeProxy.create(INativeNetwork.class);

    @Override
    public void request(
        METHOD method,
        String path,
        JSONObject body,
        Function2<? super JSONObject, ? super JSONObject, Unit> successCallback,
        Function3<? super JSONObject, ? super Throwable, ? super String, Unit> errorCallback,
        Map<String, String> headers
    ) {
        // Built on the caller's thread and handed unchanged to whichever callback runs; a failure
        // while adding method or path is ignored here.
        final JSONObject requestInfo = new JSONObject();
        try {
            requestInfo.put("method", method.name());
            requestInfo.put("path", path);
        } catch (Throwable ignored) {
        }

        EXECUTOR.execute(() -> {
            try {
                final JSONObject headerJson = new JSONObject();
                // Null headers produce an empty JSON object.
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        headerJson.put(entry.getKey(), entry.getValue());
                    }
                }

                // A null body throws here, and the catch below reports it through errorCallback.
                final String bodyString = body.toString();
                final String headersString = headerJson.toString();
                final String responseString = NATIVE_NETWORK.request(
                    method.name(),
                    path,
                    bodyString,
                    headersString,
                    ""
                );
                // The reply must parse as a JSON object. The request succeeds only when its ok
                // field is true; a missing ok counts as failure.
                final JSONObject result = new JSONObject(responseString);
                final boolean ok = result.optBoolean("ok", false);
                if (ok) {
                    MAIN_HANDLER.post(() -> successCallback.invoke(requestInfo, result));
                } else {
                    // Without errorMessage the text defaults to network request failed, and the
                    // same text is used for both the exception and the message argument.
                    final String message = result.optString("errorMessage", "network request failed");
                    final RuntimeException error = new RuntimeException(message);
                    MAIN_HANDLER.post(() -> errorCallback.invoke(requestInfo, error, message));
                }
            } catch (Throwable e) {
                // Parse errors, native failures and null arguments all end here; a null exception
                // message is passed as the string null through String.valueOf.
                MAIN_HANDLER.post(() -> errorCallback.invoke(requestInfo, e, String.valueOf(e.getMessage())));
            }
        });
    }

    private interface INativeNetwork {
        @NativeProcedure(module = "ug", name = "nativeNetworkRequest")
        String request(String method, String path, String bodyJson, String headersJson, String callback);
    }
}
