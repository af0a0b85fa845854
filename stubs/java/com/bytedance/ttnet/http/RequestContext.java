/*
 * Stand-in for TTNet's RequestContext (not served by any registry): per-request options passed as
 * the request's extra info (@ExtraInfo or Request.setExtraInfo) and read by SsRetrofitClient.
 */
package com.bytedance.ttnet.http;

public class RequestContext {
    /** Timeouts in milliseconds; 0 keeps the client's default. */
    public long timeout_connect;
    public long timeout_read;
    public long timeout_write;
    /** Hand a non-2xx response back as a response instead of throwing. */
    public boolean force_handle_response;
    /** Keep the body of an error response in the HttpResponseException (errorResponse). */
    public boolean read_error_response;
    public boolean followRedirectInternal = true;
}
