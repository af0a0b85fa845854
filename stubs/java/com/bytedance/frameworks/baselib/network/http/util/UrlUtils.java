/*
 * Stand-in for TTNet's UrlUtils (not served by any registry): URL helpers.
 */
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.util.Map;

import okhttp3.HttpUrl;

public class UrlUtils {
    /**
     * Splits an http(s) URL into its base (scheme, host and port, the Retrofit endpoint) and its
     * path, and puts its decoded query parameters into params. A URL that does not parse comes
     * back whole as the base with an empty path, and no service can be built on it.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> params) {
        HttpUrl parsed = url != null ? HttpUrl.parse(url) : null;
        if (parsed == null) {
            return new Pair<>(url, "");
        }
        for (int i = 0; i < parsed.querySize(); i++) {
            String value = parsed.queryParameterValue(i);
            params.put(parsed.queryParameterName(i), value != null ? value : "");
        }
        String base = new HttpUrl.Builder().scheme(parsed.scheme()).host(parsed.host()).port(parsed.port())
                .build().toString();
        return new Pair<>(base, parsed.encodedPath());
    }
}
