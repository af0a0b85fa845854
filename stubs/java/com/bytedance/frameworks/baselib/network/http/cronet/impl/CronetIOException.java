/*
 * Stand-in for TTNet's CronetIOException (not served by any registry): how SsRetrofitClient
 * reports a failed request: the URL, the HTTP status (0 when no response came), and as cause the
 * HttpResponseException or the I/O error.
 */
package com.bytedance.frameworks.baselib.network.http.cronet.impl;

import java.io.IOException;

public class CronetIOException extends IOException {
    private final String url;
    private final int statusCode;

    public CronetIOException(String message, String url, int statusCode, Throwable cause) {
        super(message, cause);
        this.url = url;
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
