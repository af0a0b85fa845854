/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): one HTTP request as the
 * interceptors see it. Copies made with newBuilder() share the metrics and the cancel hook, so
 * data attached by an interceptor and Call.cancel() reach the request that is finally sent.
 */
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.RetrofitMetrics;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;
    private final int maxLength;
    private final boolean streaming;
    private final boolean addCommonParams;
    private final RetrofitMetrics metrics;
    private final AtomicReference<Runnable> cancelHook;
    private volatile Object extraInfo;

    private Request(Builder b) {
        this.method = b.method;
        this.url = b.url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(b.headers));
        this.body = b.body;
        this.maxLength = b.maxLength;
        this.streaming = b.streaming;
        this.addCommonParams = b.addCommonParams;
        this.metrics = b.metrics != null ? b.metrics : new RetrofitMetrics();
        this.cancelHook = b.cancelHook != null ? b.cancelHook : new AtomicReference<Runnable>();
        this.extraInfo = b.extraInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        URI uri = toUri();
        return uri != null ? uri.getHost() : null;
    }

    public String getPath() {
        URI uri = toUri();
        return uri != null ? uri.getRawPath() : null;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }

    /** Largest response body to read, in bytes; 0 or less means no limit. */
    public int getMaxLength() {
        return maxLength;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean isAddCommonParams() {
        return addCommonParams;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public RetrofitMetrics getMetrics() {
        return metrics;
    }

    /** The transport registers how to abort the request while it is in flight. */
    public void setCancelHook(Runnable hook) {
        cancelHook.set(hook);
    }

    public void cancel() {
        Runnable hook = cancelHook.get();
        if (hook != null) hook.run();
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.method = method;
        b.url = url;
        b.headers = new ArrayList<>(headers);
        b.body = body;
        b.maxLength = maxLength;
        b.streaming = streaming;
        b.addCommonParams = addCommonParams;
        b.metrics = metrics;
        b.cancelHook = cancelHook;
        b.extraInfo = extraInfo;
        return b;
    }

    private URI toUri() {
        try {
            return url != null ? new URI(url) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Request{" + method + " " + url + "}";
    }

    public static final class Builder {
        private String method = "GET";
        private String url;
        private List<Header> headers = new ArrayList<>();
        private TypedOutput body;
        private int maxLength;
        private boolean streaming;
        private boolean addCommonParams;
        private RetrofitMetrics metrics;
        private AtomicReference<Runnable> cancelHook;
        private Object extraInfo;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers != null ? new ArrayList<>(headers) : new ArrayList<Header>();
            return this;
        }

        public Builder body(TypedOutput body) {
            this.body = body;
            return this;
        }

        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder streaming(boolean streaming) {
            this.streaming = streaming;
            return this;
        }

        public Builder addCommonParams(boolean addCommonParams) {
            this.addCommonParams = addCommonParams;
            return this;
        }

        public Builder extraInfo(Object extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Request build() {
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }
}
