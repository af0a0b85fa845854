/*
 * Names the HTTP ETag and If-None-Match headers, the pair used for conditional requests.
 */
package cyvidor;

public final class HttpCacheHeaders {
    public static final String ETAG_HEADER = "etag";
    public static final String IF_NONE_MATCH_HEADER = "If-None-Match";
}
