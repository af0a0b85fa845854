/*
 * Stand-in for TTNet's NativeRequestInterceptor (not served by any registry). Each registered
 * callback, in the order they were set, sees every request that SsRetrofitClient sends (URL after
 * TNC dispatch and the changes of the callbacks before it, headers, and the URL before dispatch in
 * domainList) and may change its URL and headers through a RequestResult; each then sees the
 * response's URL, headers and status. The dispatch SDK and Helios both set one.
 */
package com.bytedance.frameworks.baselib.network.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.Set;

public class NativeRequestInterceptor {
    /** Header that, set to "1" by the callback, drops the request instead of sending it. */
    public static final String DROP_HEADER = "x-metasec-ttnet-native-drop";

    private static final List<RequestInterceptorCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void setRequestInterceptorCallback(RequestInterceptorCallback callback) {
        if (callback != null && !sCallbacks.contains(callback)) sCallbacks.add(callback);
    }

    public static List<RequestInterceptorCallback> getRequestInterceptorCallbacks() {
        return sCallbacks;
    }

    public enum RequestModified {
        NOT_MODIFIED,
        URL_MODIFIED,
        HEADER_MODIFIED,
        BOTH_MODIFIED
    }

    public static class RequestResult {
        private final RequestModified requestModified;
        private String newUrl;
        private Map<String, String> newHeaders;
        private Set<String> removeHeaders;

        public RequestResult(RequestModified requestModified) {
            this.requestModified = requestModified;
        }

        public RequestModified getRequestModified() {
            return requestModified;
        }

        public String getNewUrl() {
            return newUrl;
        }

        public void setNewUrl(String newUrl) {
            this.newUrl = newUrl;
        }

        public Map<String, String> getNewHeaders() {
            return newHeaders;
        }

        public void setNewHeaders(Map<String, String> newHeaders) {
            this.newHeaders = newHeaders;
        }

        public Set<String> getRemoveHeaders() {
            return removeHeaders;
        }

        public void setRemoveHeaders(Set<String> removeHeaders) {
            this.removeHeaders = removeHeaders;
        }

        @Override
        public String toString() {
            return "RequestResult(" + requestModified + ", newUrl=" + newUrl + ", newHeaders=" + newHeaders
                    + ", removeHeaders=" + removeHeaders + ")";
        }
    }

    public static class ResponseResult {
    }

    public interface RequestInterceptorCallback {
        RequestResult onRequestInterceptorCallback(String url, Map<String, String> requestHeaders,
                List<String> domainList);

        ResponseResult onResponseInterceptorCallback(String url, Map<String, List<String>> responseHeaders,
                int code);
    }
}
