/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): per-request metrics. Only the
 * business map that interceptors attach data to is kept; it travels with every copy of a Request.
 */
package com.bytedance.retrofit2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RetrofitMetrics {
    public final Map<String, Object> bizExtraInfo = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
}
