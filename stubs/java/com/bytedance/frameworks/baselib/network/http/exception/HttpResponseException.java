/*
 * Stand-in for TTNet's HttpResponseException (not served by any registry): an HTTP response with
 * a non-2xx status. errorResponse holds the body when the request asked for it
 * (RequestContext.read_error_response).
 */
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private final int statusCode;
    private final String url;
    private final String errorResponse;

    public HttpResponseException(int statusCode, String message, String url, String errorResponse) {
        super(message);
        this.statusCode = statusCode;
        this.url = url;
        this.errorResponse = errorResponse;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    public String getErrorResponse() {
        return errorResponse;
    }
}
