/*
 * Stand-in for TTNet's HttpClient (not served by any registry). Requests go through
 * SsRetrofitClient, which reports failures the way TTNet's Cronet client does
 * (CronetIOException), so the Cronet client counts as enabled.
 */
package com.bytedance.ttnet;

public class HttpClient {
    public static boolean isCronetClientEnable() {
        return true;
    }
}
