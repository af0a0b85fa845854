/*
 * Stand-in for TTNet's HttpRequestInfo (not served by any registry): the per-request detail that
 * SsRetrofitClient hands to the NetworkParams api and monitor hooks.
 */
package com.bytedance.ttnet.http;

public class HttpRequestInfo {
    public String url;
    public String method;
    public int statusCode;
    public long requestStart;
    public long duration;
}
