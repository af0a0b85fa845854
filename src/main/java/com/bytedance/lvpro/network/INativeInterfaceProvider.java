/*
 * Declares native procedures. Each is tagged with NativeProcedure, naming a module, ttnet or
 * byteInfo, and a procedure name equal to the Java method name. The network adapters get an
 * implementation through NativeProxy.create and, in the adapters, call only nativeGetTncCookie.
 */
package com.bytedance.lvpro.network;

import com.bytedance.lvpro.jni_bridge.NativeProcedure;

import java.util.Map;

public interface INativeInterfaceProvider {
    @NativeProcedure(module = "ttnet", name = "nativeReportEvent")
    void nativeReportEvent(String eventName, String logType);

    @NativeProcedure(module = "byteInfo", name = "nativeLog")
    public void nativeLog(int logLevel, String tag, String message);
    @NativeProcedure(module = "byteInfo", name = "nativeLogWithParams")
    public void nativeLogWithParams(int logLevel, String tag, String message, String params);
    @NativeProcedure(module = "ttnet", name = "nativeGetTncDomainDefaultJson")
    public String nativeGetTncDomainDefaultJson();
    @NativeProcedure(module = "ttnet", name = "nativeGetTncCookie")
    public String nativeGetTncCookie();
    @NativeProcedure(module = "ttnet", name = "nativeHttpGet")
    public String nativeHttpGet(String url, Map<String, String> headers);
    /**
     * The body is sent as raw bytes, unlike the GET variant, which takes only a URL and headers.
     */
    @NativeProcedure(module = "ttnet", name = "nativeHttpPost")
    public String nativeHttpPost(String url, byte[] body, Map<String, String> headers);
    @NativeProcedure(module = "ttnet", name = "nativeOnStoreRegionChanged")
    public void nativeOnStoreRegionChanged(String previousRegion, String currentRegion);
}
