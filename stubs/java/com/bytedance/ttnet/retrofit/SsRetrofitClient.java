/*
 * Stand-in for TTNet's SsRetrofitClient (not served by any registry): the Client that sends a
 * Retrofit request, handing the HTTP itself to OkHttp. On the way it adds the common parameters
 * (@AddCommonParam, NetworkParams' api hook), dispatches the URL by the TNC config (TNCManager),
 * lets each NativeRequestInterceptor callback change or drop the request and see the response,
 * has the sandbox's native network guard (TTKNativeNetworkManager, once loaded) drop a request it blocks,
 * applies the RequestContext options (timeouts, redirects, force_handle_response,
 * read_error_response), publishes a store region set by cookie (CronetDataStorageAccess), keeps
 * cookies in the default java.net.CookieHandler if one is set, and reports each outcome to the
 * NetworkParams hooks. A failure, or a non-2xx status unless force_handle_response, is thrown as a
 * CronetIOException (status 0 when no response came; an HttpResponseException as cause otherwise).
 */
package com.bytedance.ttnet.retrofit;

import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor;
import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor.RequestModified;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.cronet.CronetDataStorageAccess;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.http.RequestContext;
import com.bytedance.ttnet.tnc.TNCManager;
import com.jalnemex.core.init.TTKNativeNetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class SsRetrofitClient implements Client {
    private static volatile OkHttpClient sOkHttpClient;

    /** The shared OkHttp client (built on first use). */
    public static OkHttpClient okHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (SsRetrofitClient.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = new OkHttpClient.Builder().cookieJar(new DefaultCookieHandlerJar()).build();
                }
            }
        }
        return sOkHttpClient;
    }

    /** The host of a URL, as TTNet lists the request's domains before and after TNC; "" if none. */
    private static String host(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed != null ? parsed.host() : "";
    }

    @Override
    public Response execute(Request request) throws IOException {
        RequestContext context = request.getExtraInfo() instanceof RequestContext
                ? (RequestContext) request.getExtraInfo() : null;
        String method = request.getMethod() != null ? request.getMethod().toUpperCase(Locale.US) : "GET";
        NetworkParams.ApiProcessHook<HttpRequestInfo> apiHook = NetworkParams.getApiProcessHook();
        String url = request.getUrl();
        if (request.isAddCommonParams() && apiHook != null) {
            String withParams = apiHook.addCommonParams(url, "POST".equals(method));
            if (withParams != null) url = withParams;
        }
        String originalUrl = url;
        url = TNCManager.getInstance().dispatchUrl(url);

        Map<String, String> headers = new LinkedHashMap<>();
        for (Header header : request.getHeaders()) {
            if (header.getName() != null && header.getValue() != null) putIgnoreCase(headers, header.getName(), header.getValue());
        }
        List<NativeRequestInterceptor.RequestInterceptorCallback> callbacks = NativeRequestInterceptor.getRequestInterceptorCallbacks();
        for (NativeRequestInterceptor.RequestInterceptorCallback callback : callbacks) {
            NativeRequestInterceptor.RequestResult result = callback.onRequestInterceptorCallback(url,
                    new LinkedHashMap<>(headers), Arrays.asList(host(originalUrl), host(url)));
            RequestModified kind = result != null ? result.getRequestModified() : RequestModified.NOT_MODIFIED;
            if ((kind == RequestModified.URL_MODIFIED || kind == RequestModified.BOTH_MODIFIED)
                    && result.getNewUrl() != null && !result.getNewUrl().isEmpty()) {
                url = result.getNewUrl();
            }
            if (kind == RequestModified.HEADER_MODIFIED || kind == RequestModified.BOTH_MODIFIED) {
                if (result.getRemoveHeaders() != null) {
                    for (String name : result.getRemoveHeaders()) putIgnoreCase(headers, name, null);
                }
                if (result.getNewHeaders() != null) {
                    for (Map.Entry<String, String> e : result.getNewHeaders().entrySet()) {
                        putIgnoreCase(headers, e.getKey(), e.getValue());
                    }
                }
            }
            if ("1".equals(getIgnoreCase(headers, NativeRequestInterceptor.DROP_HEADER))) break;
        }
        // The sandbox SDK's native network guard, once loaded, checks each request of the native stack.
        if (TTKNativeNetworkManager.INSTANCE.isSoLoaded() && TTKNativeNetworkManager.doNativeNetworkValidate(method, url, headers,
                null, 0, getIgnoreCase(headers, "x-tt-dataflow-id"), 0) == 0) {
            putIgnoreCase(headers, NativeRequestInterceptor.DROP_HEADER, "1");
        }

        HttpRequestInfo info = new HttpRequestInfo();
        info.url = url;
        info.method = method;
        info.requestStart = System.currentTimeMillis();
        if ("1".equals(getIgnoreCase(headers, NativeRequestInterceptor.DROP_HEADER))) {
            throw report(info, new CronetIOException("Request dropped by the native request interceptor", url, 0, null));
        }

        OkHttpClient client = okHttpClient();
        okhttp3.Call call;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && !e.getKey().isEmpty() && e.getValue() != null) builder.addHeader(e.getKey(), e.getValue());
            }
            RequestBody body = request.getBody() != null ? new TypedOutputBody(request.getBody()) : null;
            boolean requiresBody = method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
            if (body == null && requiresBody) body = RequestBody.create(new byte[0], null);
            if (method.equals("GET") || method.equals("HEAD")) body = null;
            builder.method(method, body);
            if (context != null) {
                OkHttpClient.Builder custom = client.newBuilder()
                        .followRedirects(context.followRedirectInternal)
                        .followSslRedirects(context.followRedirectInternal);
                if (context.timeout_connect > 0) custom.connectTimeout(context.timeout_connect, TimeUnit.MILLISECONDS);
                if (context.timeout_read > 0) custom.readTimeout(context.timeout_read, TimeUnit.MILLISECONDS);
                if (context.timeout_write > 0) custom.writeTimeout(context.timeout_write, TimeUnit.MILLISECONDS);
                client = custom.build();
            }
            call = client.newCall(builder.build());
        } catch (IllegalArgumentException e) {
            throw report(info, new CronetIOException("Invalid request: " + e.getMessage(), url, 0, e));
        }
        request.setCancelHook(call::cancel);

        okhttp3.Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw report(info, new CronetIOException(e.toString(), url, 0, e));
        }
        int code = response.code();
        boolean successful = code >= 200 && code < 300;
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        String mimeType = responseBody != null && responseBody.contentType() != null
                ? responseBody.contentType().toString() : response.header("Content-Type");
        TypedInput body;
        byte[] bytes = null;
        if (request.isStreaming() && successful && responseBody != null) {
            body = new StreamingBody(mimeType, responseBody);
        } else {
            try {
                bytes = read(responseBody, request.getMaxLength());
            } catch (IOException e) {
                throw report(info, new CronetIOException(e.toString(), url, code, e));
            } finally {
                response.close();
            }
            body = new TypedByteArray(mimeType, bytes);
        }
        for (NativeRequestInterceptor.RequestInterceptorCallback callback : callbacks) {
            callback.onResponseInterceptorCallback(url, response.headers().toMultimap(), code);
        }
        publishStoreRegion(response.request().url(), response.headers("Set-Cookie"));

        info.statusCode = code;
        if (!successful && (context == null || !context.force_handle_response)) {
            String errorResponse = context != null && context.read_error_response && bytes != null
                    ? new String(bytes, charsetOf(mimeType)) : null;
            HttpResponseException cause = new HttpResponseException(code, response.message(), url, errorResponse);
            throw report(info, new CronetIOException("HTTP " + code + " " + response.message(), url, code, cause));
        }
        info.duration = System.currentTimeMillis() - info.requestStart;
        if (apiHook != null) apiHook.handleApiOk(url, info.duration, info);
        NetworkParams.MonitorProcessHook<HttpRequestInfo> monitorHook = NetworkParams.getMonitorProcessHook();
        if (monitorHook != null) monitorHook.monitorApiOk(info.requestStart, info.duration, url, null, info);
        return new Response(response.request().url().toString(), code, response.message(), responseHeaders, body);
    }

    private static CronetIOException report(HttpRequestInfo info, CronetIOException error) {
        info.duration = System.currentTimeMillis() - info.requestStart;
        NetworkParams.ApiProcessHook<HttpRequestInfo> apiHook = NetworkParams.getApiProcessHook();
        if (apiHook != null) apiHook.handleApiError(info.url, error, info.duration, info);
        NetworkParams.MonitorProcessHook<HttpRequestInfo> monitorHook = NetworkParams.getMonitorProcessHook();
        if (monitorHook != null) monitorHook.monitorApiError(info.requestStart, info.duration, info.url, null, info, error);
        return error;
    }

    private static byte[] read(ResponseBody body, int maxLength) throws IOException {
        if (body == null) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = body.byteStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (maxLength > 0 && out.size() > maxLength) {
                    throw new IOException("Response body longer than maxLength " + maxLength);
                }
            }
        }
        return out.toByteArray();
    }

    private static Charset charsetOf(String mimeType) {
        MediaType type = mimeType != null ? MediaType.parse(mimeType) : null;
        return type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
    }

    /** The store region and its source told by Set-Cookie store-country-code[-src]. */
    private static void publishStoreRegion(HttpUrl url, List<String> setCookies) {
        String region = null;
        String source = null;
        for (String header : setCookies) {
            Cookie cookie = Cookie.parse(url, header);
            if (cookie == null) continue;
            if (cookie.name().equals("store-country-code")) region = unquote(cookie.value());
            if (cookie.name().equals("store-country-code-src")) source = unquote(cookie.value());
        }
        if (region != null && !region.isEmpty()) {
            CronetDataStorageAccess.inst().notifyStoreRegionUpdated(region, source);
        }
    }

    private static String unquote(String value) {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    /** Sets (or, with a null value, removes) a header, whatever the case of its name. */
    private static void putIgnoreCase(Map<String, String> headers, String name, String value) {
        if (name == null) return;
        for (Iterator<String> it = headers.keySet().iterator(); it.hasNext(); ) {
            if (it.next().equalsIgnoreCase(name)) it.remove();
        }
        if (value != null) headers.put(name, value);
    }

    private static String getIgnoreCase(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    private static final class TypedOutputBody extends RequestBody {
        private final TypedOutput output;

        TypedOutputBody(TypedOutput output) {
            this.output = output;
        }

        @Override
        public MediaType contentType() {
            return output.mimeType() != null ? MediaType.parse(output.mimeType()) : null;
        }

        @Override
        public long contentLength() {
            return output.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            output.writeTo(sink.outputStream());
        }
    }

    /** A response body handed over unread (@Streaming); closing its stream ends the response. */
    private static final class StreamingBody implements TypedInput {
        private final String mimeType;
        private final ResponseBody body;

        StreamingBody(String mimeType, ResponseBody body) {
            this.mimeType = mimeType;
            this.body = body;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            return body.contentLength();
        }

        @Override
        public InputStream in() {
            return body.byteStream();
        }
    }

    /** Keeps cookies in java.net.CookieHandler.getDefault(), when the app has set one. */
    private static final class DefaultCookieHandlerJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieHandler handler = CookieHandler.getDefault();
            if (handler == null || cookies.isEmpty()) return;
            List<String> values = new ArrayList<>();
            for (Cookie cookie : cookies) values.add(cookie.toString());
            Map<String, List<String>> headers = new HashMap<>();
            headers.put("Set-Cookie", values);
            try {
                handler.put(url.uri(), headers);
            } catch (IOException ignored) {
                // The cookies are not kept; the response itself is unaffected.
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            CookieHandler handler = CookieHandler.getDefault();
            List<Cookie> cookies = new ArrayList<>();
            if (handler == null) return cookies;
            try {
                for (Map.Entry<String, List<String>> e : handler.get(url.uri(), Collections.<String, List<String>>emptyMap()).entrySet()) {
                    if (!"Cookie".equalsIgnoreCase(e.getKey())) continue;
                    for (String header : e.getValue()) {
                        for (String pair : header.split(";")) {
                            int eq = pair.indexOf('=');
                            if (eq <= 0) continue;
                            cookies.add(new Cookie.Builder().domain(url.host())
                                    .name(pair.substring(0, eq).trim()).value(pair.substring(eq + 1).trim()).build());
                        }
                    }
                }
            } catch (IOException | IllegalArgumentException ignored) {
                // Cookies that can't be read or rebuilt are not sent.
            }
            return cookies;
        }
    }
}
